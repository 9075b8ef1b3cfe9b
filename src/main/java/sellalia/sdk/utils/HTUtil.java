/*
 * Static helpers for an SDK running inside a host app: resource and manifest lookups, asset
 * properties files, a persistent device identifier, input checks, launching an update package or
 * other installed apps, and a small text escape scheme. The device identifier path runs from
 * getIMEI to createIMEI, which reconciles a value in SharedPreferences with a "did" file under the
 * SDK root path through getSDCardDid and setSDCardDid. Package names, an activity class, a URL
 * prefix and messages are kept as encoded constants that unicode2String decodes at each use.
 * installApk, the did helpers and getAppName dereference THTManager.getInstance().getSDKInfo()
 * without a null check, so that object must exist before they run.
 */
package sellalia.sdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Every member is static; the three Properties fields are shared by all callers and persist for
 * the life of the class.
 */
public class HTUtil {
	/**
	 * Name of the SharedPreferences file that holds the fallback identifier under the key "imei".
	 */
	private static final String IMEI_TAG = "htdeviceID";
	private static Properties mProperties; // 用于获得SDK下的 .properties 文件
	private static Properties mSDKProperties; // 用于获得SDK包内的 htInfo.properties
												// 文件
	private static Properties mGameProperties; // 用于获得SDK包内的 htGame.properties
												// 文件
	private static final String qqUrlPrefix = "//u6d//u71//u71//u77//u70//u61//u3a//u2f//u2f//u69//u6d//u2f//u63//u68//u61//u74//u3f//u63//u68//u61//u74//u5f//u74//u79//u70//u65//u3d//u77//u70//u61//u26//u75//u69//u6e//u3d";
	/**
	 * These encoded constants use the "//u" plus hex form that string2Unicode produces and are
	 * turned back into text only by unicode2String where they are used.
	 */
	private static final String qqNotInstalledMessage = "//u65e0//u6cd5//u6253//u5f00//u51//u51//uff0c//u8bf7//u68c0//u67e5//u662f//u5426//u5df2//u7ecf//u5b89//u88c5//u51//u51//u5ba2//u6237//u7aef//u3002";
	private static final String qqPackageName = "//u63//u6f//u6d//u2e//u74//u65//u6e//u63//u65//u6e//u74//u2e//u6d//u6f//u62//u69//u6c//u65//u71//u71";

	private static final String wxPackageName = "//u63//u6f//u6d//u2e//u74//u65//u6e//u63//u65//u6e//u74//u2e//u6d//u6d";
	private static final String wxActivityClassName = "//u63//u6f//u6d//u2e//u74//u65//u6e//u63//u65//u6e//u74//u2e//u6d//u6d//u2e//u75//u69//u2e//u4c//u61//u75//u6e//u63//u68//u65//u72//u55//u49";
	private static final String wxNotInstalledMessage = "//u65e0//u6cd5//u6253//u5f00//u5fae//u4fe1//uff0c//u8bf7//u68c0//u67e5//u662f//u5426//u5df2//u7ecf//u5b89//u88c5//u5fae//u4fe1//u5ba2//u6237//u7aef//u3002";

	/**
	 * Returns 0 when no resource of that name and type exists in the host package, as
	 * Resources.getIdentifier does.
	 */
	public static int findId(Context context, String idName, String type) {
		return context.getResources().getIdentifier(idName, type,
				context.getPackageName());
	}

	/**
	 * Does nothing when the update file is absent; otherwise it hands the file to the system
	 * package installer.
	 */
	public static void installApk(final Context context) {
		SDKInfo sdkInfo = THTManager.getInstance().getSDKInfo();
		File apkFile = new File(sdkInfo.getUpdateFilePath());
		if (apkFile.exists()) {
			HTLog.e("安装apk: " + apkFile.toString());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The context may not be an Activity, so a new task is needed to start the installer
			// from it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.parse("file://" + apkFile.toString());
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent);
			Toast.makeText(context, "安装后自动删除安装包", Toast.LENGTH_SHORT)
					.show();

		}
	}

	/**
	 * Prefers the telephony device ID; an empty result or any exception, such as a missing
	 * permission, falls back to the stored or generated identifier.
	 */
	public static final String getIMEI(Context context) {
		String strDeviceId;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			strDeviceId = tm.getDeviceId();

			if (TextUtils.isEmpty(strDeviceId)) {
				strDeviceId = createIMEI(context);
			}

			return strDeviceId;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return createIMEI(context);
	}

	/**
	 * Keeps the preferences value and the did file in step so that either can restore the other.
	 * For example, preferences "abc" with an empty file returns "abc" and writes it to the file;
	 * an empty preferences entry with file "xyz" stores "xyz" in preferences. When both are empty,
	 * the current time in milliseconds becomes the identifier and is written to both places.
	 */
	private static String createIMEI(Context context) {
		String strDeviceId;
		SharedPreferences settings = context.getSharedPreferences(IMEI_TAG, Context.MODE_PRIVATE);
		String strId = settings.getString("imei", null);
		String sdCard = getSDCardDid();
		if (!TextUtils.isEmpty(sdCard) || !TextUtils.isEmpty(strId)) {
			if (TextUtils.isEmpty(strId)) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("imei", sdCard);
				// commit is tried up to three times; a failure on every attempt is ignored and the
				// value is still returned.
				if (!editor.commit()) {
					if (!editor.commit()) {
						editor.commit();
					}
				}
				strDeviceId = sdCard;
			} else {
				strDeviceId = strId;
				if (TextUtils.isEmpty(sdCard)) {
					setSDCardDid(strDeviceId);
				}
			}
		} else {
			String curTimeStr = String.valueOf(System.currentTimeMillis());
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("imei", curTimeStr);
			if (!editor.commit()) {
				if (!editor.commit()) {
					editor.commit();
				}
			}
			strDeviceId = curTimeStr;
			setSDCardDid(curTimeStr);
		}
		return strDeviceId;
	}

	/**
	 * Overwrites the "did" file under the SDK root path with the platform default encoding; a
	 * stream that cannot be opened makes the write a silent no-op.
	 */
	private static void setSDCardDid(String didString) {
		String rootPath = THTManager.getInstance().getSDKInfo().rootPath;
		File didFile = new File(rootPath, "did");
		File parentFile = didFile.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(didFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fout == null) {
			return;
		}
		byte[] bytes = didString.getBytes();
		try {
			fout.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" when the file is missing, is not a regular file, or cannot be opened. Otherwise
	 * all lines are joined with their line breaks removed.
	 */
	private static String getSDCardDid() {
		String rootPath = THTManager.getInstance().getSDKInfo().rootPath;
		File didFile = new File(rootPath, "did");
		File parentFile = didFile.getParentFile();
		if (!parentFile.exists()) {
			HTLog.e("1111111111111");
			parentFile.mkdirs();
		}
		if (!didFile.exists() || !didFile.isFile()) {
			HTLog.e("2222222222222222");
			return "";
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(didFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (in == null) {
			return "";
		}
		InputStreamReader inReader = new InputStreamReader(in);
		BufferedReader bufReader = new BufferedReader(inReader);

		String line = "";
		StringBuilder result = new StringBuilder("");
		try {
			while ((line = bufReader.readLine()) != null) {
				result.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * Reloads htInfo.properties on every call into the shared instance. It returns "" on an
	 * IOException and null when the key is absent.
	 */
	public static String getSDKProperties(Context context, String key) {
		if (mSDKProperties == null) {
			mSDKProperties = new Properties();
		}
		String property = "";
		try (InputStream in = context.getAssets().open("htInfo.properties")) {
			mSDKProperties.load(in);
			property = mSDKProperties.getProperty(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return property;
	}

	/**
	 * Same flow as getSDKProperties, but for htGame.properties and its own shared instance.
	 */
	public static String getGameProperties(Context context, String key) {
		if (mGameProperties == null) {
			mGameProperties = new Properties();
		}
		String property = "";
		try (InputStream in = context.getAssets().open("htGame.properties")) {
			mGameProperties.load(in);
			property = mGameProperties.getProperty(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return property;
	}

	/**
	 * One Properties instance serves every file name, and load only adds or replaces keys. A key
	 * missing from this file can therefore still return a value loaded earlier from another file.
	 */
	public static String getProperties(Context context, String propertiesName,
			String key) {
		if (mProperties == null) {
			mProperties = new Properties();
		}
		String property = "";
		try (InputStream in = context.getAssets().open(propertiesName)) {
			mProperties.load(in);
			property = mProperties.getProperty(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return property;
	}

	/**
	 * Returns the elapsed whole minutes as text, or "" if either value fails to parse.
	 */
	public static String gameTime(String startTime, String endTime) {
		String time = "";
		try {
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			Date start = sd.parse(startTime);
			Date end = sd.parse(endTime);
			// Long division truncates toward zero: 90 seconds apart gives 90000 / 1000 / 60 = 1,
			// and an end 90 seconds before the start gives -1.
			long minutes = (end.getTime() - start.getTime()) / 1000 / 60;
			time = String.valueOf(minutes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Returns null when the manifest has no meta-data bundle, the key is missing, or the package
	 * lookup fails.
	 */
	public static String getMetaDataString(Context context, String key) {
		String metaDataString = null;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			metaDataString = ai.metaData == null ? null : ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			HTLog.e("MetaData.error:  无法获取 " + key);
			e.printStackTrace();
		}
		return metaDataString;
	}

	/**
	 * Bundle.getInt yields 0 for a missing key, so 0 cannot be told apart from an absent entry.
	 */
	public static int getMetaDataInt(Context context, String key) {
		int metaDataInt = 0;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			metaDataInt = ai.metaData == null ? 0 : ai.metaData.getInt(key);
		} catch (PackageManager.NameNotFoundException e) {
			HTLog.e("MetaData.error:  无法获取 " + key);
			e.printStackTrace();
		}
		return metaDataInt;
	}

	/**
	 * A missing bundle, missing key or failed lookup all give false.
	 */
	public static boolean getMetaDataBoolean(Context context, String key) {
		boolean metaDataBoolean = false;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			metaDataBoolean = ai.metaData != null && ai.metaData.getBoolean(key);
		} catch (PackageManager.NameNotFoundException e) {
			HTLog.e("MetaData.error:  无法获取 " + key);
			e.printStackTrace();
		}
		return metaDataBoolean;
	}

	/**
	 * 校验姓名
	 */
	public static boolean isLegalName(String name) {
		// A name shorter than two characters is always rejected.
		boolean flag = false;
		if (name.length() >= 2) {
			// With a separator present, exactly one middle dot or bullet must sit between two
			// non-empty runs of CJK ideographs. For example, one ideograph, a dot and another
			// ideograph passes, while two separators fail.
			if (name.contains("·") || name.contains("•")) {
				flag = name
						.matches("^[\\u4e00-\\u9fa5]+[\u00b7\u2022][\\u4e00-\\u9fa5]+$");
			} else if (name.matches("^[\\u4e00-\\u9fa5]+$")) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 身份证校验
	 */
	public static boolean personIdValidation(String id) {
		// Only checks the length: 16, 17 or 18 characters pass; the content is not examined.
		return id.length() > 15 && id.length() < 19;
	}

	/**
	 * 设置view的宽高
	 */
	public static void setViewSize(View view, int height, int width) {
		// Requires the view to already have LayoutParams. They are changed in place and then set
		// again so the view requests a new layout.
		view.getLayoutParams().height = height;
		view.getLayoutParams().width = width;
		view.setLayoutParams(view.getLayoutParams());
	}

	/**
	 * 判断微信是否安装
	 */
	public static boolean isWxInstall(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		// Scans every installed package and compares each name with the decoded constant; the
		// constant is decoded again for every entry.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals(unicode2String(wxPackageName))) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isQQCInstall(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		// Same scan as isWxInstall, but against the qq package constant.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals(unicode2String(qqPackageName))) {
					return true;
				}
			}
		}

		return false;
	}

	public static void ifGameInfo(String roleId, String roleName,
			String roleLevel, String serverId, String serverName,
			String balance, String vip, String partyName) {
		if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(roleName)
				|| TextUtils.isEmpty(roleLevel) || TextUtils.isEmpty(serverId)
				|| TextUtils.isEmpty(serverName) || TextUtils.isEmpty(balance)
				|| TextUtils.isEmpty(vip) || TextUtils.isEmpty(partyName)) {
			return;
		}
		return;
	}

	/**
	 * Launches the wx app's launcher activity through an explicit component when its package is
	 * found; otherwise it shows the decoded message as a toast.
	 */
	public static void startW_X(Context context) {
		if (isWxInstall(context)) {
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName(unicode2String(wxPackageName),
					unicode2String(wxActivityClassName));
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			context.startActivity(intent);
		} else {
			Toast.makeText(context,
					unicode2String(wxNotInstalledMessage),
					Toast.LENGTH_SHORT).show();
		}
	}

	public static void startQ_Q(Context context, long uin) {
		if (isQQCInstall(context)) {
			// The URL is the decoded prefix followed by uin in decimal, for example prefix +
			// "12345".
			String qqUrl = new StringBuilder(unicode2String(qqUrlPrefix))
					.append(uin).toString();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Toast.makeText(context,
					unicode2String(qqNotInstalledMessage),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Index 0 holds the width and index 1 the height, both in pixels from the activity's current
	 * display metrics.
	 */
	public static int[] screenSize(Activity activity) {
		Resources resources = activity.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int[] screenSize = { dm.widthPixels, dm.heightPixels, };
		return screenSize;
	}

	/**
	 * Looks up the host app's own icon through the application context's PackageManager.
	 */
	public static synchronized Drawable getIcon(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		Drawable icon = packageManager.getApplicationIcon(applicationInfo);
		return icon;
	}

	/**
	 * Each char becomes "//u" plus its hex code without zero padding. For example, "AB" gives
	 * "//u41//u42".
	 */
	public static String string2Unicode(String string) {
		StringBuffer unicode = new StringBuffer();
		for (int i = 0; i < string.length(); i++) {
			// 取出每一个字符
			char c = string.charAt(i);
			unicode.append("//u" + Integer.toHexString(c));
		}
		return unicode.toString();
	}

	public static String unicode2String(String unicode) {
		StringBuffer string = new StringBuffer();

		// Splitting "//u41//u42" gives "", "41" and "42". The loop starts at 1 to skip the text
		// before the first separator, which is dropped; a part that is not hex throws
		// NumberFormatException.
		String[] hex = unicode.split("//u");

		for (int i = 1; i < hex.length; i++) {
			int data = Integer.parseInt(hex[i], 16);
			string.append((char) data);
		}
		return string.toString();
	}

	/**
	 * 获取应用程序名称
	 */
	public static synchronized String getAppName(Context context) {
		// The name is cached in SDKInfo.appName, so only the first successful call reads the
		// package label.
		SDKInfo sdkInfo = THTManager.getInstance().getSDKInfo();
		if (!TextUtils.isEmpty(sdkInfo.appName)) {
			return sdkInfo.appName;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// labelRes is 0 when the label is not a string resource, so getString throws. That
			// exception is caught and the method returns null without caching anything.
			int labelRes = packageInfo.applicationInfo.labelRes;
			sdkInfo.appName = context.getResources().getString(labelRes);
			return sdkInfo.appName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

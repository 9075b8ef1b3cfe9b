/*
 * Runs a game SDK's startup, login, role reporting, payment, exit and activity lifecycle, sending
 * each call either to an HTSDK or to an HTPlug according to the static flag SDKInfo.mandatorySDK.
 * setInfo must run first to fill SDKInfo from property files and to set mandatorySDK from marker
 * files and SharedPreferences. onCreate then may launch the splash and calls init, which posts to
 * the init endpoint; on a code-0 reply it stores the server's settings, may show a forced-update
 * dialog, and records the login way. login refuses to run unless onCreate, onStart and onResume
 * have been called and isInitSuccess is true. pay keeps a loading dialog up for loadingTime ms,
 * then asks the server for the pay modes before choosing a route.
 */
package sellalia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import sellalia.http.HttpManager;
import sellalia.http.callback.StringCallBack;
import sellalia.sdk.channel.HTPlug;
import sellalia.sdk.htsdk.HTSDK;
import sellalia.sdk.listener.HTExitListener;
import sellalia.sdk.listener.HTSDKListener;
import sellalia.sdk.listener.HTUserListener;
import sellalia.sdk.model.HeaderModel;
import sellalia.sdk.model.PayParams;
import sellalia.sdk.model.RoleInfo;
import sellalia.sdk.runnable.HTInitRunnable;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTUserUtil;
import sellalia.sdk.utils.HTUtil;
import sellalia.sdk.utils.Httputil;
import sellalia.sdk.view.HTLoadingDialog;
import sellalia.sdk.view.HTPromptDialog;
import sellalia.sdk.view.HTSplashActivity;
import sellalia.sdk.view.HTUpdateDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class HTManager {

	/**
	 * Eagerly built singleton; the constructor is private, so getInstance is the only way to reach
	 * it.
	 */
	private static HTManager instance = new HTManager();
	// sdk初始化成功 ,为101
	public static final int INIT_SUCCESS = 101;
	// sdk初始化失败 ,为202
	public static final int INIT_FAIL = 202;

	/**
	 * These hold the same text as the "channel" and "sdk" literals that init, getPayType and
	 * getSDKType compare against directly.
	 */
	public static final String CHANNEL = "channel";
	public static final String SDK = "sdk";

	/**
	 * Most SDKInfo state is read through static fields such as SDKInfo.htAppId; this instance
	 * serves getSDKInfo and getUpdateFilePath.
	 */
	private static SDKInfo sdkInfo = new SDKInfo();

	private RoleInfo roleInfo = new RoleInfo();

	private HeaderModel header = new HeaderModel();

	/**
	 * Bound to the main looper, so the delayed runnable in pay runs on the UI thread, where its
	 * dialog and toasts belong.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private HTPlug mHTPlug = new HTPlug();

	private HTSDK mHTSDK = new HTSDK();

	/**
	 * Delay in milliseconds between showing the pay loading dialog and starting getPayType.
	 */
	public static final long loadingTime = 1500;

	private HTExitListener mExitListener;
	private HTSDKListener mHTInitListener;
	private HTUserListener mUserListener;

	public Handler getHandler() {
		return mHandler;
	}

	private HTPromptDialog htPromptDialog;
	/**
	 * Set at the start of init and cleared on each failure path, so the next onCreate tries again;
	 * after a successful reply it stays true and later onCreate calls only log.
	 */
	public boolean isStartInit = false;
	/**
	 * These three flags are set by the matching lifecycle methods and never cleared in this class;
	 * login requires all three.
	 */
	public boolean onStart;
	public boolean onResume = false;

	public boolean onCreate;

	public HTInitRunnable htInitRunnable = new HTInitRunnable();

	/**
	 * Static, so the splash decision in startSplash is made only once per process, however many
	 * activities call onCreate.
	 */
	private static boolean isSplash = false;


	public static HTManager getInstance() {
		return instance;
	}

	private HTManager() {
	}

	/**
	 * Name of the activity class that started init; login compares against it but only logs a
	 * mismatch.
	 */
	private static String initActivityName = "";

	/**
	 * Synchronized on the singleton. It fails at once, with no request, when setInfo has not
	 * filled channelID and htAppId. Otherwise it posts an empty map and reads the reply in the
	 * callback below, which sets the init result only on failure paths.
	 */
	private synchronized void init(final Activity activity) {
		isStartInit = true;
		initActivityName = activity.getClass().getName();
		if (TextUtils.isEmpty(SDKInfo.channelID) || TextUtils.isEmpty(SDKInfo.htAppId)) {
			isStartInit = false;
			HTLog.e("没有获取到   htInfo.properties");
			HTLog.e("HTGame", "没有获取到   htInfo.properties");
			setInitResult(INIT_FAIL, "未继承Application");
			Toast.makeText(activity, "未继承Application", Toast.LENGTH_SHORT).show();
			return;
		}
		final String url = "https://api.sdkvendor.example/sdk/init";
		HashMap<String, Object> map = new HashMap<String, Object>();

		HttpManager.getInstance().post(url, false, null, map, new StringCallBack() {

			@Override
			public void onSucceed(String body, String timestamp) {
				JSONObject jsonBody = Httputil.getJson(body);
				// A null or empty parsed body is handled as a server error, distinct from a reply
				// that carries a non-zero code.
				if (jsonBody != null && jsonBody.length() > 0) {
					// 获取数据成功
					if (jsonBody != null && jsonBody.optInt("code") == 0) { // 请求成功
						// Only the first element of the "data" array is read.
						JSONObject data = jsonBody.optJSONArray("data").optJSONObject(0);
						SDKInfo.gameName = data.optString("gameName"); // 游戏名
						SDKInfo.channelName = data.optString("channelName"); // 渠道名
						SDKInfo.contactInfo = data.optString("contactInfo"); // 客服信息
						SDKInfo.signKey = data.optString("signKey");
						SDKInfo.openReal = data.optInt("openReal");
						long verCode = data.optLong("verCode"); // 最新版本code值
						boolean isForce = data.optBoolean("gameUp", false);// 是否强制更新
						String updateUrl = data.optString("updateUrl"); // 更新地址
						// When a forced update dialog is shown, init stops here: no login way is
						// stored, neither HTSDK nor HTPlug is initialised, and isStartInit stays
						// true.
						if (update(activity, isForce, updateUrl, verCode)) return; // 提示游戏更新
						String loginWay = data.optString("loginWay").trim();// 登录方式 sdk 或 channel
						SDKInfo.newsUrl = data.optString("newsUrl");// 公告地址
						SDKInfo.p_a_yU_r_l = data.optString("payUrl");// 支付地址

						// Builds and caches the notice dialog only when newsUrl is non-empty;
						// showPromptDialog displays it later.
						getPromptDialog(activity);
						JSONObject channelParam = data.optJSONObject("channelParam");// 渠道参数
						if (channelParam == null || channelParam.length() <= 0) {
							channelParam = new JSONObject();
						}

						// In mandatory mode HTSDK is always initialised, and the server's loginWay
						// is only stored. Otherwise loginWay selects the target. Any value other
						// than "sdk" or "channel" initialises nothing and stores nothing.
						if (SDKInfo.mandatorySDK) {// 强制型初始化SDK
							setHTLoginSDKType(activity, loginWay);
							getHTSDK().init(activity, channelParam);
						}else {
							if ("sdk".equals(loginWay)) {
								getHTSDK().init(activity, channelParam);
								setHTLoginSDKType(activity, "sdk");
							} else if ("channel".equals(loginWay)) {
								HTLog.e("-----HTPlug-----init");
								// The channel plug receives mHTInitListener directly, so
								// setHTSDKListener must be called before onCreate for a listener
								// to reach it.
								getHTPlug().channelInit(activity, channelParam, mHTInitListener);
								setHTLoginSDKType(activity, "channel");
							}
						}

					} else {
						String msg = jsonBody.optString("msg");
						Toast.makeText(activity, "初始化失败: "+msg, Toast.LENGTH_SHORT).show();
						setInitResult(INIT_FAIL, "初始化失败: "+msg);
						isStartInit = false; // 下次onCreate重新初始化
						HTLog.e("初始化失败： "+msg);
						HTLog.e("HTGame", "初始化失败： "+msg);
					}
				} else {
					Toast.makeText(activity, "服务器开小差了,等下再试试吧。", Toast.LENGTH_SHORT).show();
					setInitResult(INIT_FAIL, "初始化失败: "+"服务器异常,请稍后重试。");
					isStartInit = false; // 下次onCreate重新初始化
				}
			}

			@Override
			public void onFailure(Call call, IOException exception) {
				HTLog.e("请求失败,网络异常： " + exception.toString());
				HTLog.e("HTGame", "请求失败,网络异常： " + exception.toString());
				Toast.makeText(activity, "网络异常： " + exception.toString(), Toast.LENGTH_SHORT).show();
				setInitResult(INIT_FAIL, "初始化失败: "+exception.toString());
				isStartInit = false; // 下次onCreate重新初始化
			}
		});
	}


	/**
	 * Returns without doing anything until isLogin sees a non-empty userId.
	 */
	public void setGameRoleInfo(Activity activity, int infoType, long roleCreationTime, long roleUpgradingTime,
			String roleId, String roleName, String roleLevel, String serverId, String serverName, String balance,
			String vip,String partyName) {
		if (!getInstance().isLogin()) {
			HTLog.e("HTGame", "RoleInfo.error:  请在登录后上传角色信息");
			HTLog.e("RoleInfo.error:  请在登录后上传角色信息");
			return;
		}
		// HTSDK is handed the single shared RoleInfo object before the setters below update it in
		// place.
		getHTSDK().setRoleInfo(activity, roleInfo);
		roleInfo.setInfoType(infoType);
		roleInfo.setRoleCreationTime(roleCreationTime);
		roleInfo.setRoleUpgradingTime(roleUpgradingTime);
		roleInfo.setRoleId(roleId);
		roleInfo.setRoleName(roleName);
		roleInfo.setRoleLevel(roleLevel);
		roleInfo.setServerId(serverId);
		roleInfo.setServerName(serverName);
		roleInfo.setBalance(balance);
		roleInfo.setVip(vip);
		roleInfo.setPartyName(partyName);
		// The channel plug receives the role only in non-mandatory mode; HTSDK receives it in both
		// modes.
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----setGameRoleInfo");
			getHTPlug().setGameRoleInfo(activity, roleInfo);
		}
	}

	public void login(final Activity activity) {
		if (!onCreate) {
			HTLog.e("Login.error:  生命周期未正确调用");
			HTLog.e("HTGame", "Login.error:  生命周期未正确调用");
			Toast.makeText(activity, "服务器开小差了， 等下再试试。", Toast.LENGTH_LONG).show();
			return;
		}
		if (!onStart) {
			HTLog.e("Login.error:  生命周期未正确调用");
			HTLog.e("HTGame", "Login.error:  生命周期未正确调用");
			Toast.makeText(activity, "服务器开小差了， 等下再试试。", Toast.LENGTH_LONG).show();
			return;
		}
		if (!onResume) {
			HTLog.e("Login.error:  生命周期未正确调用");
			HTLog.e("HTGame", "Login.error:  生命周期未正确调用");
			Toast.makeText(activity, "服务器开小差了， 等下再试试。", Toast.LENGTH_LONG).show();
			return;
		}
		// isInitSuccess is a static flag that nothing in this class sets to true.
		if (!isInitSuccess) {
			HTLog.e("Login.error:  login在未初始化成功前调用");
			HTLog.e("HTGame", "Login.error:  login在未初始化成功前调用");
			return;
		}
		// A different activity class is only logged; login still continues.
		if (!activity.getClass().getName().equals(initActivityName)) {
			HTLog.e("Login.error:  初始化Activity 和  登陆activiyu不是同一个");
			HTLog.e("HTGame", "Login.error:  初始化Activity 和  登陆activiyu不是同一个");
		}
		if (null == mUserListener) {
			HTLog.e("HTGame", "登陆异常: UserListener == null");
			HTLog.e("登陆异常: UserListener == null");
			return;
		}
		HTLog.e("LoginAvtivity = " + activity.getClass().getName());
		HTLog.e("HTGame", "LoginAvtivity = " + activity.getClass().getName());
		// Only the HTSDK route receives mUserListener; the channel route receives just the
		// activity.
		if (SDKInfo.mandatorySDK) {
			getHTSDK().login(activity, mUserListener);
		} else {
			HTLog.e("-----HTPlug-----login");
			getHTPlug().channelLogin(activity);
		}

	}

	/**
	 * The splash is started and the plug's onCreate runs before init is called.
	 */
	public void onCreate(Activity activity) {
		onCreate = true;
		startSplash(activity);
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onCreate");
			getHTPlug().onCreate(activity);
		}
		if (!isStartInit) {
			init(activity);
		} else {
			HTLog.e("HTGame", "初始化被重复调用");
			HTLog.e("初始化被重复调用");
		}
		// Each onCreate made before init succeeds calls refreshNotifyIndex on the shared
		// htInitRunnable.
		if (!isInitSuccess) {
			htInitRunnable.refreshNotifyIndex();
		}
	}

	public void onStart(Activity activity) {
		onStart = true;
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onStart");
			getHTPlug().onStart(activity);
		}
	}

	/**
	 * Like onPause, onStop, onDestroy, onNewIntent and onActivityResult, this only forwards to the
	 * plug in channel mode and sets no flag.
	 */
	public void onRestart(Activity activity) {
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onRestart");
			getHTPlug().onRestart(activity);
		}
	}

	public void onResume(Activity activity) {
		onResume = true;
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onResume");
			getHTPlug().onResume(activity);
		}
	}

	public void onPause(Activity activity) {
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onPause");
			getHTPlug().onPause(activity);
		}
	}

	public void onStop(Activity activity) {
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onStop");
			getHTPlug().onStop(activity);
		}
	}

	public void onDestroy(Activity activity) {
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onDestroy");
			getHTPlug().onDestroy(activity);
		}
	}

	public void onNewIntent(Activity activity, final Intent intent) {
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onNewIntent");
			getHTPlug().onNewIntent(activity, intent);
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onActivityResult");
			getHTPlug().onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/**
	 * The loading dialog is created on the caller's thread and passed down, so whichever branch of
	 * getPayType ends the flow can dismiss it.
	 */
	public void pay(final Activity activity, final PayParams payParams) {
		final HTLoadingDialog htLoadingDialog = new HTLoadingDialog(activity);
		htLoadingDialog.show();
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getPayType(activity, payParams, htLoadingDialog);
			}
		}, loadingTime);
	}

	/**
	 * 查询支付方式，再交给SDK支付或渠道支付。由 pay() 延迟调用。
	 */
	public void getPayType(final Activity activity, final PayParams payParams, final HTLoadingDialog htLoadingDialog) {

		final String url = "https://api.sdkvendor.example/sdk/queryPayModel.app";
		HttpManager.getInstance().post(url, true, null, null, new StringCallBack() {

			@Override
			public void onFailure(Call call, IOException exception) {
				dialogDismiss(htLoadingDialog);
				HTLog.e("获取支付类型失败： " + exception.toString());
			}

			@Override
			public void onSucceed(String body, String timestamp) {
				JSONObject object = Httputil.getJson(body);
				if (object != null && object.length() > 0) {
					if (object != null && object.optInt("code") == 0) { // 请求成功
						JSONObject data = object.optJSONArray("data").optJSONObject(0);
						String appPayWay = data.optString("appPayWay"); // 游戏支付方式
						String userPayWay = data.optString("userPayWay"); // 账号支付方式
						String userLoginWay = data.optString("userLoginWay"); // 账号的登陆方式
						// The account's login way is stored before any check, even when the
						// payment is then refused.
						setUserLoginSDKType(activity, userLoginWay);
						HTLog.e("HTGame", "支付--appPayWay==" + appPayWay);
						HTLog.e("HTGame", "支付--userPayWay===" + userPayWay);
						HTLog.e("支付--appPayWay==" + appPayWay);
						HTLog.e("支付--userPayWay===" + userPayWay);
						// A "not" in either field blocks payment, whatever the other field holds.
						if ("not".equals(appPayWay) || "not".equals(userPayWay)) {
							HTLog.e("禁止支付");
							HTLog.e("HTGame", "禁止支付");
							dialogDismiss(htLoadingDialog);
							return;
						}
						// Example: mandatorySDK false, userLoginWay "channel", appPayWay
						// "channel", userPayWay "sdk" skips this branch. The inner branch then
						// picks SDK, because "sdk" is tested before "channel".
						if (SDKInfo.mandatorySDK || "sdk".equals(userLoginWay)) { // 强制性SDK
							HTLog.e("-----SDKpay-----");
							HTLog.e("HTGame", "-----SDKpay-----");
							getHTSDK().pay(activity, payParams);
							dialogDismiss(htLoadingDialog);
						} else {
							if ("sdk".equals(appPayWay) || "sdk".equals(userPayWay)) {
								HTLog.e("-----SDKpay-----");
								HTLog.e("HTGame", "-----SDKpay-----");
								getHTSDK().pay(activity, payParams);
								dialogDismiss(htLoadingDialog);
							} else if ("channel".equals(appPayWay) || "channel".equals(userPayWay)) {
								HTLog.e("-----HTPlug-----pay");
								HTLog.e("HTGame", "-----HTPlug-----pay");
								// The channel branch passes the dialog to the plug and does not
								// dismiss it here.
								getHTPlug().channelPay(activity, payParams, htLoadingDialog);
							} else {
								dialogDismiss(htLoadingDialog);
							}
						}
					} else {
						dialogDismiss(htLoadingDialog);
						String msg = object.optString("msg");
						if (!TextUtils.isEmpty(msg)) Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					dialogDismiss(htLoadingDialog);
					Toast.makeText(activity, "服务器有点忙,等下再试试吧。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The listener is kept for getExitListener, so code that finishes the exit later can reach it.
	 */
	public void exit(Activity activity, HTExitListener mExitListener) {
		this.mExitListener = mExitListener;
		if (SDKInfo.mandatorySDK) {
			getHTSDK().exit(activity);
		} else {
			HTLog.e("-----HTPlug-----exit");
			getHTPlug().channelExit(activity);
		}

	}

	/**
	 * Stored user info is removed before either switch-user flow starts.
	 */
	public void logout(Activity activity) {
		HTUserUtil.removeUserInfo();
		if (SDKInfo.mandatorySDK) {
			getHTSDK().switchUser(activity);
		} else {
			HTLog.e("-----HTPlug-----logout");
			getHTPlug().gameSwitchUser(activity);
		}

	}

	/**
	 * versionCode and flash must be numeric text, or Long.valueOf and Integer.valueOf throw
	 * NumberFormatException.
	 */
	public void setInfo(HTApplication htApplication, Context context) {
		SDKInfo.gameID = HTUtil.getGameProperties(context,"gameID").trim();
		SDKInfo.versionCode = Long.valueOf(HTUtil.getSDKProperties(context, "versionCode").trim());
		SDKInfo.channelName = HTUtil.getSDKProperties(context, "channelName").trim();
		SDKInfo.channelID = HTUtil.getSDKProperties(context, "SDKID").trim();
		SDKInfo.htAppId = HTUtil.getSDKProperties(context, "htAppId").trim();
		SDKInfo.userType = HTUtil.getSDKProperties(context, "userType").trim();
		SDKInfo.flash = Integer.valueOf(HTUtil.getSDKProperties(context, "flash").trim());
		// For htAppId "123" this yields "<external storage>/HTCache//123/"; File accepts the
		// doubled slash.
		SDKInfo.sdkPath = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/HTCache/") + "/"
				+ SDKInfo.htAppId + "/";
		SDKInfo.packName = context.getPackageName().trim();
		SDKInfo.imei = HTUtil.getIMEI(context).trim();
		SDKInfo.appName = HTUtil.getAppName(context).trim();
		SDKInfo.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/HTCache/") + "/";
		// If a file named "ht" exists in HTCache, debug logging is switched on.
		File htlog = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/HTCache/")
				.concat("ht"));
		if (htlog.exists()) {
			HTLog.debug = true;
		}

		// Only the parent directory is created, so the marker files written by setHTLoginSDKType
		// and setUserLoginSDKType have somewhere to go.
		File file = new File(SDKInfo.sdkPath, APP_SDK);
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// This must come after sdkPath is assigned, because getSDKType looks for marker files
		// under it.
		if (getSDKType(context).equals("sdk")) {
			SDKInfo.mandatorySDK = true;
		} else {
			SDKInfo.mandatorySDK = false;
		}
		HTLog.e("HTGame", "htAppId = " + SDKInfo.htAppId);
		HTLog.e("HTGame", "userType = " + SDKInfo.userType);
		HTLog.e("HTGame", "SDKID = " + SDKInfo.channelID);
		HTLog.e("HTGame", "gameID = " + SDKInfo.gameID);
		HTLog.e("HTGame", "appName = " + SDKInfo.appName);
		HTLog.e("HTGame", "imei = " + SDKInfo.imei);
		HTLog.e("HTGame", "versionCode = " + SDKInfo.versionCode);
		HTLog.e("HTGame", "channelName = " + SDKInfo.channelName);
		HTLog.e("HTGame", "flash（闪屏开关） = " + SDKInfo.flash);
		HTLog.e("HTGame", "sdkPath = " + SDKInfo.sdkPath);
		HTLog.e("HTGame", "packName = " + SDKInfo.packName);
	}

	/**
	 * Each call overwrites the fields of the single shared header, stamps the current time and
	 * resets sign to empty.
	 */
	public HeaderModel getHeader() {
		header.token = SDKInfo.token;
		header.versionCode = String.valueOf(SDKInfo.versionCode);
		header.clientType = "android";
		header.timestamp = System.currentTimeMillis();
		header.imei = SDKInfo.imei;
		header.gameId = SDKInfo.gameID;
		header.channelID = SDKInfo.channelID;
		header.packName = SDKInfo.packName;
		header.htAppid = SDKInfo.htAppId;
		header.sign = "";
		return header;
	}

	/**
	 * Returns the same shared object, so a later getHeader call clears this sign on any header
	 * still held.
	 */
	public HeaderModel getHeader(String sign) {
		getHeader().sign = sign;
		return header;
	}

	public SDKInfo getSDKInfo() {
		return sdkInfo;
	}

	public boolean isLogin() {
		SDKInfo info = getInstance().getSDKInfo();
		return !TextUtils.isEmpty(info.userId);
	}

	/**
	 * Returns true only when a forced update dialog is shown. With versionCode 5, verCode 7,
	 * isForce true and a usable URL, it shows the dialog and returns true. With isForce false it
	 * returns false and prompts nothing. With verCode equal to 5, a leftover update file is
	 * deleted.
	 */
	private boolean update(Activity activity, boolean isForce, String updateUrl, long verCode) {

		if (verCode > 0 && verCode > SDKInfo.versionCode) {
			// 版本code 不一致说明更新
			if (isForce) {// 强制更新
				// After trimming, the URL must be longer than one character; otherwise a toast is
				// shown and init continues.
				if (updateUrl != null && updateUrl.trim().length() > 1) {
					HTUpdateDialog dialog = new HTUpdateDialog(activity, updateUrl, String.valueOf(verCode));
					dialog.show();
					return true;
				} else { // 下载地址有误
					Toast.makeText(activity, "更新地址错误,请联系客服", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (SDKInfo.versionCode == verCode) {
				File updateFile = new File(sdkInfo.getUpdateFilePath());
				boolean isExists = updateFile.exists();
				if (isExists) {
					boolean isFile = updateFile.isFile();
					if (isFile) {
						updateFile.delete();
					}
				}

			}
		}

		return false;
	}

	/**
	 * The dialog is bound to the first activity that reaches here with a non-empty newsUrl, and it
	 * is reused afterwards.
	 */
	private HTPromptDialog getPromptDialog(Activity activity) {
		if (TextUtils.isEmpty(SDKInfo.newsUrl.trim())) return null;
		if (htPromptDialog == null) {
			htPromptDialog = new HTPromptDialog(activity, SDKInfo.newsUrl);
		}

		return htPromptDialog;
	}

	/**
	 * When flash is 1 it starts HTSplashActivity for result with request code 0. With any other
	 * value it sets splashFinishsize to 0 instead. Either way, this happens only on the first
	 * call.
	 */
	private void startSplash(final Activity activity) {
		if (!isSplash && SDKInfo.flash == 1) {
			Intent loading = new Intent(activity, HTSplashActivity.class);
			activity.startActivityForResult(loading, 0);
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}else if (!isSplash){
			setSplashFinishsize(0);
		}
		isSplash = true;
	}


	public void showPromptDialog() {
		if (htPromptDialog != null) {
			htPromptDialog.show();
		}
	}

	private HTPlug getHTPlug(){
		return mHTPlug;
	}

	private HTSDK getHTSDK(){
		return mHTSDK ;
	}
	private void dialogDismiss(Dialog htLoadingDialog) {
		if (htLoadingDialog != null) {
			htLoadingDialog.dismiss();
		}
	}

	/**
	 * Stores the account's login way in two places. "sdk" writes the preference and creates the
	 * UserSDK marker file. Any other value deletes the file and writes "channel". getSDKType reads
	 * both places on the next setInfo.
	 */
	public void setUserLoginSDKType(Context context,String userLoginType){
		File file = new File(SDKInfo.sdkPath, USER_SDK);

		if ("sdk".equals(userLoginType)) {
			Context applicationContext = context.getApplicationContext();
			SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(USER_SDK, "sdk");
			edit.commit();
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (file.exists()) file.delete();
			Context applicationContext = context.getApplicationContext();
			SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(USER_SDK, "channel");
			edit.commit();
		}
	}

	/**
	 * Same scheme as setUserLoginSDKType, but under the AppSDK key and file, for the game's login
	 * way reported by init.
	 */
	private void setHTLoginSDKType(Context context, String loginType) {
		File file = new File(SDKInfo.sdkPath, APP_SDK);
		HTLog.e("渠道type= " + loginType);
		if ("sdk".equals(loginType)) {
			Context applicationContext = context.getApplicationContext();
			SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(APP_SDK, "sdk");
			edit.commit();
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (file.exists()) file.delete();
			Context applicationContext = context.getApplicationContext();
			SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(APP_SDK, "channel");
			edit.commit();
		}
	}

	// SDK类型的存储键 渠道默认（包括不设置）
	private static final String USER_SDK = "UserSDK";
	/**
	 * Each key serves both as a SharedPreferences key and as a marker file name under
	 * SDKInfo.sdkPath.
	 */
	private static final String APP_SDK = "AppSDK";

	/**
	 * The first match wins: userType numerically equal to htAppId, then the AppSDK file, the
	 * UserSDK file, the AppSDK preference and the UserSDK preference. If none match, the result is
	 * "channel". Both userType and htAppId must be numeric text for Long.valueOf.
	 */
	public String getSDKType(Context context) {
		String sdkType = "channel";
		File file = new File(SDKInfo.sdkPath, APP_SDK);
		File file2 = new File(SDKInfo.sdkPath, USER_SDK);
		if (Long.valueOf(SDKInfo.userType).longValue() == Long.valueOf(SDKInfo.htAppId).longValue()) {
			sdkType = "sdk";
		} else if (file.exists() && file.isFile()) {// 游戏所有渠道为SDK
			sdkType = "sdk";
		} else if (file2.exists() && file2.isFile()) {// 用户类型标记为SDK
			sdkType = "sdk";
		} else if ("sdk".equals(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(APP_SDK, ""))) {
			sdkType = "sdk";
		} else if ("sdk".equals(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(USER_SDK, ""))) {
			sdkType = "sdk";
		}
		HTLog.e("HTGame", "sdkType = " + sdkType);
		HTLog.e("sdkType = " + sdkType);
		return sdkType;
	}

	/**
	 * Stays -1 until setInitResult is called; within this class it is only ever set to INIT_FAIL.
	 */
	private int initCode = -1;// 初始化结果
	public String initMsg = "";// 初始化返回信息
	private int splashFinishsize = -1;// 闪屏状态  -1是初始值  0是关闭开关

	public int getInitCode() {
		return initCode;
	}

	public int getSplashFinishsize() {
		return splashFinishsize;
	}

	public void setHTSDKListener(HTSDKListener initListener) {
		mHTInitListener = initListener;
	}

	public HTSDKListener getHTSDKListener() {
		return mHTInitListener;
	}

	public void setHTUserListener(HTUserListener mUserListener) {
		this.mUserListener = mUserListener;
	}

	public HTUserListener getHTUserListener() {
		return mUserListener;
	}

	public HTExitListener getExitListener() {
		return mExitListener;
	}

	/**
	 * Public, so callers outside this class can record the result of an init that succeeds.
	 */
	public void setInitResult(int initCode, String initMsg) {
		this.initCode = initCode;
		this.initMsg = initMsg;
	}
	public void setSplashFinishsize(int splashFinishsize) {
		this.splashFinishsize = splashFinishsize;
	}

	/**
	 * Public and static; login and onCreate read it, and nothing in this class writes it.
	 */
	public static boolean isInitSuccess = false;

}

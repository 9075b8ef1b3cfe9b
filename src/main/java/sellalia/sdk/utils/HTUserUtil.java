/*
 * Keeps a short history of logged-in users in three places that stay in step: the shared user list
 * on the SDK info object, a SQLite table, and a JSON file in the app's private files directory. A
 * login goes through updateUserInfo. It sets the current-session fields, upserts the table row by
 * uid, reloads the shared list newest first, then mirrors that list to the file. Reads come from
 * the table. When the table yields no users, the file is parsed and its entries are inserted back
 * into the table, so the file works as a backup that restores the database.
 */
package sellalia.sdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;
import sellalia.sdk.model.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTUserUtil {
	/**
	 * Table name used by every query, insert, update and delete here.
	 */
	public static final String tableTAG = "User";
	/**
	 * Cap on stored users: a new uid saved while five or more are stored pushes out the oldest.
	 * Also the initial capacity of a freshly created shared list.
	 */
	private static final int SIZE = 5;

	/**
	 * 保存用户信息到数据库
	 */
	public static void saveSQLUserInfo(Context context, String uid, String token, String channelUID,
			String account, String idNumber) {

		if (TextUtils.isEmpty(uid))
			return;

		// Reloads the shared list newest first, so its last element is the least recently saved
		// user; the eviction step below relies on this order.
		ArrayList<UserInfo> userList = getUserInfo(context);
		boolean isRepeat = false;
		HTSQLiteHelper dbHelper = new HTSQLiteHelper(context, null, 3);
		// 获得数据库对象
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		SDKInfo sdkInfo = THTManager.getInstance().getSDKInfo();
		// sdkInfo.userList is the same list getUserInfo just returned, so a uid already present
		// means update instead of insert.
		for (UserInfo userInfo : sdkInfo.userList) {
			if (uid.equals(userInfo.uID)) {
				isRepeat = true;
			}
		}
		ContentValues values = new ContentValues();
		if (isRepeat) {
			values.put("account", account);
			values.put("token", token);
			values.put("channelUID", channelUID);
			values.put("idNumber", idNumber);
			values.put("time", System.currentTimeMillis());
			// An existing user keeps its row; only its fields and time change, which moves it to
			// the front on the next time-ordered reload.
			int id = db.update(tableTAG, values, "uid = ?", new String[] { uid });
			if (id == -1) {
				HTLog.e("更新用户数据异常");
				HTLog.e("HTGame", "更新用户数据异常");
			} else {
				HTLog.e("更新用户数据成功");
				HTLog.e("HTGame", "更新用户数据成功");
			}
		} else {
			values.put("uid", uid);
			values.put("account", account);
			values.put("token", token);
			values.put("channelUID", channelUID);
			values.put("idNumber", idNumber);
			values.put("time", System.currentTimeMillis());
			long id = db.insert(tableTAG, null, values);
			if (id == -1) {
				HTLog.e("添加用户数据异常");
				HTLog.e("HTGame", "添加用户数据异常");
			} else {
				HTLog.e("添加用户数据成功");
				HTLog.e("HTGame", "添加用户数据成功");
			}
		}
		
		 // Eviction only follows an insert. Example: five users are stored and a new uid logs in.
		 // The insert makes six rows, and the row of the last list element (oldest time) is
		 // deleted, leaving five.
		 if(!isRepeat && userList.size() >= SIZE){
			 int id = db.delete(tableTAG, "id = ?", new String[] { userList.get(userList.size() - 1).id });
			 if (id == -1) {
				 HTLog.e("删除用户数据异常");
				 HTLog.e("HTGame", "删除用户数据异常");
			 } else {
				 HTLog.e("删除用户数据成功");
				 HTLog.e("HTGame", "删除用户数据成功");
			 }
		 }

		dbHelper.close();
		db.close();
		// Refreshes the shared list so it includes this change and drops the evicted row before
		// updateUserInfo writes it to the file.
		getUserInfo(context);
	}

	/**
	 * 从应用私有目录读取用户信息
	 */
	@SuppressWarnings("unused")
	private static ArrayList<UserInfo> getSDCarUserInfo(Context context) {
		HTLog.e("读取内存卡的用户信息");
		HTLog.e("HTGame", "读取内存卡的用户信息");
		SDKInfo sdkInfo = THTManager.getInstance().getSDKInfo();
		// Same file that saveSDCarUserInfo writes; when it is missing the shared list is returned
		// unchanged.
		File file = new File(context.getFilesDir(), "info");
		if (!file.exists()) {
			return sdkInfo.userList;
		}
		// Replaces the shared list object rather than clearing it; getUserInfo reads the field
		// again on return, so it picks up this new list.
		sdkInfo.userList = new ArrayList<UserInfo>();
		String json = readFileSdcardFile(file);
		HTSQLiteHelper dbHelper = new HTSQLiteHelper(context, null, 3);
		// 获得数据库对象
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// An empty file gives an empty string, which fails to parse; the exception is caught
			// and the list stays empty.
			JSONArray array = new JSONArray(json);
			for (int i = 0;i < array.length();i++){
				JSONObject object = array.optJSONObject(i);
				UserInfo info = new UserInfo();
				info.uID = object.optString("uid");
				info.token = object.optString("token");
				info.channelUID = object.optString("channelUID");
				info.account = object.optString("account");
				info.idNumber = object.optString("idNumber");
				sdkInfo.userList.add(info);
				
				ContentValues values = new ContentValues();
				values.put("uid", info.uID);
				values.put("account", info.account);
				values.put("token", info.token);
				values.put("channelUID", info.channelUID);
				values.put("idNumber", info.idNumber);
				values.put("time", System.currentTimeMillis());
				// Each restored entry is written back to the table with the current time, so the
				// next getUserInfo finds it in the database instead of the file.
				long id = db.insert(tableTAG, null, values);
				if (id == -1) {
					HTLog.e("添加用户数据异常");
					HTLog.e("HTGame", "添加用户数据异常");
				} else {
					HTLog.e("添加用户数据成功");
					HTLog.e("HTGame", "添加用户数据成功");
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dbHelper.close();
		db.close();
		return sdkInfo.userList;
	}
	
	/**
	 * 保存用户信息到应用私有目录, 其他应用读不到
	 */
	public static void saveSDCarUserInfo(Context context, ArrayList<UserInfo> userList){
		// A null or empty list is ignored, so an existing backup file is not overwritten with an
		// empty array.
		if(userList == null || userList.size() <= 0){
			return;
		}
		JSONArray array = new JSONArray();
		for (UserInfo userInfo : userList) {
			JSONObject object = new JSONObject();
			jsonObjectPut(object, "uid", userInfo.uID);
			jsonObjectPut(object, "account", userInfo.account);
			jsonObjectPut(object, "token", userInfo.token);
			jsonObjectPut(object, "channelUID", userInfo.channelUID);
			jsonObjectPut(object, "idNumber", userInfo.idNumber);
			array.put(object);
		}
		
		File file = new File(context.getFilesDir(), "info");
		// Replaces the whole file each time, so it holds a full snapshot of the list passed in.
		writeFileSdcardFile(file, array.toString());
	}
	
	/**
	 * Null values are stored as empty strings so every key is present in the written object.
	 */
	public static void jsonObjectPut(JSONObject object , String name , Object value){
		try {
			if(value != null){
				object.put(name, value);
			}else{
				object.put(name, "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取sd卡文件
	 */
	private static String readFileSdcardFile(File file){
		// Only the directory is created; a missing file fails at the open step and yields an empty
		// string.
		File fileDir = file.getParentFile();
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if (in == null) {
			return "";
		}
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
		String line = "";
		StringBuilder builder = new StringBuilder("");
		try {
			while ((line = bufReader.readLine()) != null){
				// Lines are joined without separators; JSONArray.toString() produces compact
				// output without line breaks, so the saved text comes back unchanged.
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return builder.toString();
	}

	/**
	 * 写文件
	 */
	private static void writeFileSdcardFile(File file, String write_str) {
		File fileDir = file.getParentFile();
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fout == null) {
			return;
		}
		// Encoded with the platform default charset, which is also what the reader's
		// InputStreamReader decodes with.
		byte[] bytes = write_str.getBytes();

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
	 * 获得数据库中的用户信息
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<UserInfo> getUserInfo(Context context) {
		SDKInfo sdkInfo = THTManager.getInstance().getSDKInfo();
		if (sdkInfo.userList == null) {
			sdkInfo.userList = new ArrayList<UserInfo>(SIZE);
		} else {
			// The existing list object is cleared and refilled rather than replaced, so other
			// holders of the same reference see the reloaded users.
			sdkInfo.userList.clear();
		}
		HTSQLiteHelper dbHelper = new HTSQLiteHelper(context, null, 3);
		// 获得数据库对象
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Newest first, ordered by the time column that every insert and update sets.
		Cursor cursor = db.query(tableTAG, null, null, null, null, null, "time desc ");
		while (cursor.moveToNext()) {
			String uID = cursor.getString(cursor.getColumnIndex("uid"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String account = cursor.getString(cursor.getColumnIndex("account"));
			String token = cursor.getString(cursor.getColumnIndex("token"));
			String channelUID = cursor.getString(cursor.getColumnIndex("channelUID"));
			String idNumber = cursor.getString(cursor.getColumnIndex("idNumber"));
			// Rows with an empty uid are skipped.
			if (!TextUtils.isEmpty(uID)) {
				UserInfo user = new UserInfo();
				user.uID = uID;
				user.token = token;
				user.channelUID = channelUID;
				user.account = account;
				user.idNumber = idNumber;
				// The row id is kept so saveSQLUserInfo can delete exactly this row when evicting.
				user.id = id;
				sdkInfo.userList.add(user);
			}
		}
		dbHelper.close();
		cursor.close();
		db.close();
		// When the table gives no users, the backup file is restored; that may replace
		// sdkInfo.userList, so the field is read again on return.
		if (sdkInfo.userList.size() <= 0 || sdkInfo.userList.get(0) == null || TextUtils.isEmpty(sdkInfo.userList.get(0).uID)) {
			getSDCarUserInfo(context);
		}
		return sdkInfo.userList;
	}
	
	/**
	 * 更新SDKInfo中用户信息
	 */
	public static void updateUserInfo(Activity context, String userId, String token, String account,
			String idNumber, String channelUID) {

		SDKInfo sdkInfo = THTManager.getInstance().getSDKInfo();
		sdkInfo.token = token;
		sdkInfo.account = account;
		sdkInfo.userId = userId;
		sdkInfo.channelUID = channelUID;
		sdkInfo.idNumber = idNumber;
		// Order matters: the database save reloads sdkInfo.userList, and only then is that updated
		// list written to the backup file.
		saveSQLUserInfo(context, userId, token, channelUID, account, idNumber);
		saveSDCarUserInfo(context, sdkInfo.userList);
	}

	/**
	 * 移除用户信息
	 */
	public static void removeUserInfo() {
		// Clears only the current session; sdkInfo.userList and the stored history in the table
		// and file are left untouched.
		SDKInfo sdkInfo = THTManager.getInstance().getSDKInfo();
		sdkInfo.token = "";
		sdkInfo.account = "";
		sdkInfo.userId = "";
		sdkInfo.channelUID = "";
		sdkInfo.idNumber = "";
	}
}

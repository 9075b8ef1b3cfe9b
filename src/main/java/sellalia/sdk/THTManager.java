/*
 * Singleton that links a host game to either a built-in SDK (HTSDK) or a channel plugin (HTPlug),
 * and stores which of the two is in use. setInfo runs from the application and loads properties
 * into the static SDKInfo fields, then sets SDKInfo.mandatorySDK. onCreate shows the splash once
 * and starts init, which posts to the server. From the reply it may show an update dialog, then
 * initializes one side and persists that choice. login needs the onCreate/onStart/onResume flags
 * and isInitSuccess to be true. pay waits loadingTime, asks the server for the pay mode, then
 * routes to the SDK or the plugin.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One eagerly created instance holds the listeners, dialogs and lifecycle flags. Configuration
 * itself lives in static SDKInfo fields shared by every caller.
 */
public class THTManager {
	/**
	 * Created when the class loads; the private constructor makes this the only instance
	 * getInstance can return.
	 */
	private static THTManager instance = new THTManager();
	/**
	 * Most configuration is read through SDKInfo's static fields; this instance is used only by
	 * update for getUpdateFilePath and is returned by getSDKInfo.
	 */
	private static SDKInfo sdkInfo = new SDKInfo();
	/**
	 * One RoleInfo is reused and overwritten by every setGameRoleInfo call, so all receivers share
	 * the latest values.
	 */
	private RoleInfo roleInfo = new RoleInfo();
	/**
	 * Shared header object; getHeader rewrites its fields on every call rather than building a new
	 * model.
	 */
	private HeaderModel header = new HeaderModel();
	/**
	 * Bound to the main looper, so the delayed task posted by pay runs getPayType on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Static and set after the first startSplash call, so the splash is considered at most once
	 * per process.
	 */
	private static boolean isShowSplash = false;
	/**
	 * Recorded by init and compared in login; a mismatch there is only logged.
	 */
	private static String initActivityName = "";
	/**
	 * login refuses to proceed until this is true; while it is false, onCreate and
	 * setHTSDKListener call refreshNotifyIndex.
	 */
	public static boolean isInitSuccess = false;
	private HTSDKListener mHTInitListener;// SDK 生命周期  初始化监听
	private HTUserListener mUserListener;// SDK 登陆回调监听

	private HTExitListener mExitListener; // SDK  退出监听
	private Activity mLoginActivity; // 调用登录的游戏Activity: 登录界面关闭后, 登录后的提示框显示在它上面
	private HTPlug mHTPlug = new HTPlug();
	private HTSDK mHTSDK = new HTSDK();
	/**
	 * Set when init starts and reset to false on each failure path, so the next onCreate tries
	 * again; a forced update leaves it true.
	 */
	public boolean isStartInit = false;
	/**
	 * login checks all three; this class only ever sets them to true.
	 */
	public boolean onCreate, onStart, onResume;// 在游戏登陆之前的 生命周期回调 必须回调

	public HTInitRunnable htInitRunnable = new HTInitRunnable();
	private HTPromptDialog htPromptDialog;

	private static final String APP_SDK = "AppSDK";
	private static final String USER_SDK = "UserSDK";
	public static final String CHANNEL = "channel";
	public static final String SDK = "sdk";
	//初始化结果 同成成功
	public static final int INIT_SUCCESS = 101;
	//初始化结果 同成失败
	public static final int INIT_FAIL = 202;
	// 支付前加载框展示时长（毫秒）
	public static final long loadingTime = 1500L;
	/**
	 * Stays -1 until setInitResult runs; the failure paths in init write INIT_FAIL.
	 */
	private int initCode = -1;//初始化状态码 默认是 -1
	/**
	 * startSplash sets 0 when the splash switch is off; otherwise it keeps its value until
	 * setSplashFinishsize is called.
	 */
	private int splashFinishsize = -1;// SDK启动动画加载完成状态
	public String initMsg = "";//初始化失败信息  调用THTManager.getInstance().initMsg 获取

	private THTManager() {
	}

	public Handler getHandler() {
		return mHandler;
	}

	public static synchronized THTManager getInstance() {
		return instance;
	}

	/**
	 * Runs only when setInfo has filled channelID and htAppId. The result arrives asynchronously
	 * through the StringCallBack, and the request body is an empty map.
	 */
	private synchronized void init(final Activity activity) {
		isStartInit = true;
		initActivityName = activity.getClass().getName();
		// Both values come from the properties loaded by setInfo. If either is empty, the else
		// branch reports INIT_FAIL without any network call.
		if (!TextUtils.isEmpty(SDKInfo.channelID) && !TextUtils.isEmpty(SDKInfo.htAppId)) {
			HashMap<String, Object> para = new HashMap<>();
			HttpManager.getInstance().post("https://api.gamesdk.example/sdk/init", false, null, para, new StringCallBack() {
				@Override
				public void onFailure(Call call, IOException e) {
					HTLog.e("请求失败,网络异常： " + e.toString());
					HTLog.e("HTGame", "请求失败,网络异常： " + e.toString());
					Toast.makeText(activity, "网络异常： " + e.toString(), Toast.LENGTH_SHORT).show();
					// Records the failure so that getInitCode returns INIT_FAIL and initMsg
					// carries the exception text.
					setInitResult(INIT_FAIL, "初始化失败: " + e.toString());
					isStartInit = false; // 下次onCreate重新初始化
				}

				@Override
				public void onSucceed(String body, String timestamp) {
					JSONObject jsonBody = Httputil.getJson(body);
					// A body that parses to null or to an empty object is treated as a server
					// error and ends init as a failure.
					if (null == jsonBody || jsonBody.length() <= 0) {
						Toast.makeText(activity, "服务器开小差了,等下再试试吧。", Toast.LENGTH_SHORT).show();
						setInitResult(INIT_FAIL, "初始化失败: 服务器异常,请稍后重试。");
						isStartInit = false; // 下次onCreate重新初始化
						return;
					}
					// code 0 marks success, and the config is read from the first object of the
					// data array.
					if (jsonBody != null && jsonBody.optInt("code") == 0) {
						JSONObject jsonObject = jsonBody.optJSONArray("data").optJSONObject(0);
						SDKInfo.gameName = jsonObject.optString("gameName");
						SDKInfo.channelName = jsonObject.optString("channelName");
						SDKInfo.contactInfo = jsonObject.optString("contactInfo");
						// signKey and openReal are kept in SDKInfo for use after init.
						SDKInfo.signKey = jsonObject.optString("signKey");
						SDKInfo.openReal = jsonObject.optInt("openReal");
						long versionCode = jsonObject.optLong("verCode");
						boolean gameUp = jsonObject.optBoolean("gameUp", false);//是否强制更新  false不强制更新
						String gameDownUrl = jsonObject.optString("updateUrl");
						// update returns true only for a forced update with a usable URL. Init
						// then stops here: no SDK or plugin is initialized, and no init result is
						// recorded.
						if (update(activity, gameUp, gameDownUrl, versionCode)) {
							// 有更新时不再继续初始化
							return;
						}
						// Trimmed so it compares exactly against "sdk" or "channel". Any other
						// value matches neither branch below unless mandatorySDK is set, and then
						// nothing is initialized.
						String appLoginWay = jsonObject.optString("loginWay").trim();//标签方式 sdk 或者渠道
						SDKInfo.newsUrl = jsonObject.optString("newsUrl");//公告URL
						SDKInfo.p_a_yU_r_l = jsonObject.optString("payUrl");//支付地址
						JSONObject jsonChannelParam = jsonObject.optJSONObject("channelParam");//渠道参数
						// A missing or empty channelParam becomes an empty object, so the init
						// calls below never receive null.
						if (jsonChannelParam == null || jsonChannelParam.length() <= 0) {
							jsonChannelParam = new JSONObject();
						}
						// A local mandatorySDK always initializes HTSDK, but it records the
						// server's loginWay. For example, "channel" here stores CHANNEL and
						// deletes the AppSDK marker even though HTSDK runs.
						if (SDKInfo.mandatorySDK) {
							//标签  强行使用SDK
							setHTLoginSDKType(activity, appLoginWay);
							getHTSDK().init(activity, jsonChannelParam);
						} else if (SDK.equals(appLoginWay)) {
							//使用SDK初始化
							getHTSDK().init(activity, jsonChannelParam);
							setHTLoginSDKType(activity, SDK);
						} else if (CHANNEL.equals(appLoginWay)) {
							HTLog.e("-----HTPlug-----init");
							// The plugin gets whichever init listener is held when the reply
							// arrives, so setHTSDKListener must be called before that.
							getHTPlug().channelInit(activity, jsonChannelParam, mHTInitListener);//让渠道进行初始化
							setHTLoginSDKType(activity, CHANNEL);
						}
					} else {
						// A non-zero code shows the server's msg to the user, stores it in initMsg
						// and allows a retry on the next onCreate.
						String msg = jsonBody.optString("msg");
						Toast.makeText(activity, "初始化失败: " + msg, Toast.LENGTH_SHORT).show();
						setInitResult(INIT_FAIL, "初始化失败: " + msg);
						isStartInit = false; // 下次onCreate重新初始化
						HTLog.e("初始化失败： " + msg);
						HTLog.e("HTGame", "初始化失败： " + msg);
					}
				}
			});
		} else {
			isStartInit = false;
			HTLog.e("没有获取到   htInfo.properties");
			HTLog.e("HTGame", "没有获取到   htInfo.properties");
			setInitResult(INIT_FAIL, "未继承Application");
			Toast.makeText(activity, "未继承Application", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @param activity       上下文
	 * @param typeInfo       信息类型
	 * @param creationTime   角色创建时间
	 * @param upgradingTime  角色升级时间
	 * @param roleId         角色ID
	 * @param roleName       游戏角色名称
	 * @param roleLevel      角色等级
	 * @param serverId       区服ID
	 * @param serverName     区服名称
	 * @param balance        账户剩余游戏币
	 * @param vip            vip等级
	 * @param partyName      帮派名称
	 */
	public void setGameRoleInfo(final Activity activity, int typeInfo, long creationTime, long upgradingTime, String roleId
			, String roleName, String roleLevel, String serverId, String serverName, String balance, String vip,
								String partyName) {

		// isLogin counts a user as logged in when SDKInfo.userId is non-empty; otherwise the role
		// data is dropped with a log line.
		if (!THTManager.getInstance().isLogin()) {
			HTLog.e("HTGame", "RoleInfo.error:  请在登录后上传角色信息");
			HTLog.e("RoleInfo.error:  请在登录后上传角色信息");
			return;
		}
		// HTSDK receives the shared roleInfo object before the setters below write the new values
		// into it.
		getHTSDK().setRoleInfo(activity, roleInfo);
		roleInfo.setInfoType(typeInfo);
		roleInfo.setRoleCreationTime(creationTime);
		roleInfo.setRoleUpgradingTime(upgradingTime);
		roleInfo.setRoleId(roleId);
		roleInfo.setRoleName(roleName);
		roleInfo.setRoleLevel(roleLevel);
		roleInfo.setServerId(serverId);
		roleInfo.setServerName(serverName);
		roleInfo.setBalance(balance);
		roleInfo.setVip(vip);
		roleInfo.setPartyName(partyName);
		// In channel mode the filled roleInfo is also handed to the plugin.
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----setGameRoleInfo");
			getHTPlug().setGameRoleInfo(activity, roleInfo);
		}

	}

	/**
	 * SDK登录  一定在生命周期之后调用
	 *
	 * @param activity
	 */
	public void login(final Activity activity) {
		// The three lifecycle flags are checked in order; each failure logs and shows the same
		// toast before returning.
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
		// Unlike the lifecycle checks, this one returns without a toast.
		if (!isInitSuccess) {
			HTLog.e("Login.error:  login在未初始化成功前调用");
			HTLog.e("HTGame", "Login.error:  login在未初始化成功前调用");
			return;
		}
		// Only a log entry; login continues from a different activity.
		if (!activity.getClass().getName().equals(initActivityName)) {
			HTLog.e("Login.error:  初始化Activity 和  登陆activiyu不是同一个");
			HTLog.e("HTGame", "Login.error:  初始化Activity 和  登陆activiyu不是同一个");
		}
		if (mUserListener == null) {
			HTLog.e("HTGame", "登陆异常: UserListener == null");
			HTLog.e("登陆异常: UserListener == null");
			return;
		}
		// Kept so later dialogs can attach to the game activity that asked for login.
		mLoginActivity = activity;
		// Builds the notice dialog for this activity but does not show it; showPromptDialog does
		// that later.
		createPromptDialog(activity);
		HTLog.e("LoginAvtivity = " + activity.getClass().getName());
		HTLog.e("HTGame", "LoginAvtivity = " + activity.getClass().getName());
		if (SDKInfo.mandatorySDK) {
			getHTSDK().login(activity, mUserListener);
		} else {
			HTLog.e("-----HTPlug-----login");
			getHTPlug().channelLogin(activity);
		}
	}

	/**
	 * Order: splash first, then plugin onCreate in channel mode, then init on the first call or
	 * after a failed attempt.
	 */
	public synchronized void onCreate(final Activity activity) {
		onCreate = true;
		startSplash(activity);//启动闪屏动画
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onCreate");
			getHTPlug().onCreate(activity);
		}
		// isStartInit stops a second request while one is running or has ended in a forced update.
		if (!isStartInit) { // 没有调用过初始化
			//开始初始化SDK
			init(activity);
		} else {
			HTLog.e("HTGame", "初始化被重复调用");
			HTLog.e("初始化被重复调用");
		}

		if (!isInitSuccess) {
			htInitRunnable.refreshNotifyIndex();
		}

	}

	public void onStart(final Activity activity) {
		onStart = true;
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onStart");
			getHTPlug().onStart(activity);
		}
	}

	public void onRestart(final Activity activity) {
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onRestart");
			getHTPlug().onRestart(activity);
		}
	}

	public void onResume(final Activity activity) {
		onResume = true;
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onResume");
			getHTPlug().onResume(activity);
		}
	}

	/**
	 * Like onStart, onRestart, onStop and onDestroy, this only forwards to the plugin in channel
	 * mode and sets no flag; in SDK mode it does nothing.
	 */
	public void onPause(final Activity activity) {
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onPause");
			getHTPlug().onPause(activity);
		}

	}

	public void onStop(final Activity activity) {
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onStop");
			getHTPlug().onStop(activity);
		}
	}

	public void onDestroy(final Activity activity) {
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onDestroy");
			getHTPlug().onDestroy(activity);
		}
	}

	/**
	 * 回到应用时调用该函数
	 *
	 * @param activity
	 * @param intent
	 */
	public void onNewIntent(final Activity activity, Intent intent) {
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onNewIntent");
			getHTPlug().onNewIntent(activity, intent);
		}
	}

	/**
	 * 将结果转发给渠道插件
	 *
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
		if (!SDKInfo.mandatorySDK) {
			HTLog.e("-----HTPlug-----onActivityResult");
			getHTPlug().onActivityResult(activity, requestCode, resultCode, data);
		}

	}

	/**
	 * Not-logged-in users get a toast. Otherwise a loading dialog shows for loadingTime (1500 ms)
	 * before the pay-mode request is made on the main thread.
	 */
	public void pay(final Activity activity, final PayParams payParams) {
		if (!getInstance().isLogin()) {
			HTLog.e("----用户未登录----");
			HTLog.e("HTGame", "----用户未登录----");
			Toast.makeText(activity, "请登录后再进行支付。", Toast.LENGTH_LONG).show();
			return;
		}
		// The dialog is passed through getPayType so whichever branch ends the flow can dismiss
		// it.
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
	 * Sends no body and true as the second argument; the reply decides the pay route. Every branch
	 * that does not hand off to the channel dismisses the loading dialog itself.
	 */
	public void getPayType(final Activity activity, final PayParams payParams, final HTLoadingDialog htLoadingDialog) {
		// 支付前询问支付方式
		HttpManager.getInstance().post("https://api.gamesdk.example/sdk/queryPayModel.app", true, null, null, new StringCallBack() {

			@Override

			public void onFailure(Call call, IOException e) {
				// A network failure only dismisses the dialog and logs; the user sees no message.
				dialogDismiss(htLoadingDialog);
				HTLog.e("获取支付类型失败： " + e.toString());
			}

			@Override
			public void onSucceed(String body, String timestamp) {
				JSONObject jsonBody = Httputil.getJson(body);
				if (null == jsonBody || jsonBody.length() <= 0) {
					dialogDismiss(htLoadingDialog);
					Toast.makeText(activity, "服务器有点忙,等下再试试吧。", Toast.LENGTH_SHORT).show();
					return;
				}
				if (jsonBody != null && jsonBody.optInt("code") == 0) {
					JSONArray arr = jsonBody.optJSONArray("data");
					JSONObject jsonObject = arr.optJSONObject(0);
					String appPayWay = jsonObject.optString("appPayWay");//应用支付方式
					String userPayWay = jsonObject.optString("userPayWay");//用户支付方式
					String userLoginWay = jsonObject.optString("userLoginWay");//用户登陆方式

					// The user's login way is persisted before routing. Any value other than
					// "sdk", including an empty one, records CHANNEL and deletes the UserSDK
					// marker.
					setUserLoginSDKType(activity, userLoginWay);
					HTLog.e("HTGame", "支付--appPayWay==" + appPayWay);
					HTLog.e("HTGame", "支付--userPayWay===" + userPayWay);
					HTLog.e("支付--appPayWay==" + appPayWay);
					HTLog.e("支付--userPayWay===" + userPayWay);
					// "not" in either the app or the user pay way blocks payment, and this check
					// wins over every other value.
					if ("not".equals(appPayWay) || "not".equals(userPayWay)) {
						//禁止支付
						HTLog.e("禁止支付");
						HTLog.e("HTGame", "禁止支付");
						dialogDismiss(htLoadingDialog);

					} else if (SDKInfo.mandatorySDK || SDK.equals(userLoginWay) || SDK.equals(appPayWay) || SDK
							.equals(userPayWay)) {

						HTLog.e("-----SDKpay-----");
						HTLog.e("HTGame", "-----SDKpay-----");
						getHTSDK().pay(activity, payParams);
						// The dialog is dismissed right after handing off to HTSDK.
						dialogDismiss(htLoadingDialog);
					} else if (CHANNEL.equals(appPayWay) || CHANNEL.equals(userPayWay)) {
						HTLog.e("-----HTPlug-----pay");
						HTLog.e("HTGame", "-----HTPlug-----pay");
						// The channel plugin receives the loading dialog and is left to dismiss
						// it.
						getHTPlug().channelPay(activity, payParams, htLoadingDialog);
					} else {
						// Unrecognised pay ways dismiss the dialog and start no payment.
						dialogDismiss(htLoadingDialog);
					}

				} else {
					// A non-zero code dismisses the dialog and toasts msg only when it is
					// non-empty.
					dialogDismiss(htLoadingDialog);
					String msg = jsonBody.optString("msg");
					if (!TextUtils.isEmpty(msg))
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 退出游戏
	 *
	 * @param activity
	 * @param exitListener 退出监听
	 */
	public void exit(final Activity activity, HTExitListener exitListener) {
		// Stored so getExitListener can hand it back once the SDK or plugin finishes its exit
		// flow.
		mExitListener = exitListener;
		if (SDKInfo.mandatorySDK) {
			getHTSDK().exit(activity);
		} else {
			HTLog.e("-----HTPlug-----exit");
			getHTPlug().channelExit(activity);
		}
	}

	public void logout(final Activity activity) {
		// Local user info is removed before either side switches user.
		HTUserUtil.removeUserInfo();
		if (SDKInfo.mandatorySDK) {
			getHTSDK().switchUser(activity);
		} else {
			HTLog.e("-----HTPlug-----logout");
			getHTPlug().gameSwitchUser(activity);
		}
	}

	/**
	 * 公用信息存储
	 *
	 * @param application
	 * @param base
	 */
	public void setInfo(HTApplication application, Context base) {

		// versionCode and flash must parse as numbers or these calls throw. getSDKType below also
		// parses userType and htAppId as longs.
		SDKInfo.gameID = HTUtil.getGameProperties(base, "gameID").trim();
		SDKInfo.versionCode = Long.valueOf(HTUtil.getSDKProperties(base, "versionCode").trim());
		SDKInfo.channelName = HTUtil.getSDKProperties(base, "channelName").trim();
		SDKInfo.channelID = HTUtil.getSDKProperties(base, "SDKID").trim();
		SDKInfo.htAppId = HTUtil.getSDKProperties(base, "htAppId").trim();
		SDKInfo.userType = HTUtil.getSDKProperties(base, "userType").trim();
		SDKInfo.flash = Integer.valueOf(HTUtil.getSDKProperties(base, "flash").trim()); //闪屏开关
		// For example, with htAppId "1001" this yields the external root + "/HTCache//1001/",
		// since the concatenation adds a second slash.
		SDKInfo.sdkPath = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/HTCache/") + "/" +
				SDKInfo.htAppId + "/";
		SDKInfo.packName = base.getPackageName().trim();
		SDKInfo.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/HTCache/") + "/";
		SDKInfo.imei = HTUtil.getIMEI(base).trim();
		SDKInfo.appName = HTUtil.getAppName(base).trim();
		// A file named "ht" in the cache folder switches HTLog debug output on.
		File debug = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/HTCache/")
				.concat("ht"));
		if (debug.exists()) {
			HTLog.debug = true;
		}
		// The parent of the AppSDK file is the sdkPath folder; it is created so the marker files
		// can be written later.
		File sdkFile = new File(SDKInfo.sdkPath, APP_SDK);
		File file = sdkFile.getParentFile();
		if (!file.exists()) {
			file.mkdirs();
		}
		// Must run after sdkPath, userType and htAppId are set, because getSDKType reads all
		// three.
		if (getSDKType(base).equals(SDK)) {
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
	 * Refreshes every field from SDKInfo with a new timestamp and resets sign to empty. Callers
	 * holding the returned object see it change on the next call.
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
	 * Calls getHeader to refresh the shared header, then overwrites sign on that same object.
	 */
	public HeaderModel getHeader(String jsonSign) {
		getHeader().sign = jsonSign;
		return header;
	}

	public SDKInfo getSDKInfo() {

		return sdkInfo;
	}

	public boolean isLogin() {
		getInstance().getSDKInfo();
		if (TextUtils.isEmpty(SDKInfo.userId)) {
			return false;
		}
		return true;
	}

	/**
	 * @param activity
	 * @param gameUp         是否更新游戏APP
	 * @param gameDownUrl    游戏apk下载链接
	 * @param newVersionCode 新版本号
	 */
	private boolean update(final Activity activity, boolean gameUp, String gameDownUrl, long newVersionCode) {
		// Example: with local versionCode 5 and server 6, gameUp true plus a URL longer than one
		// character shows the dialog and returns true. With gameUp false it returns false and init
		// continues. A missing verCode (0) takes the else branch.
		if (newVersionCode > 0 && newVersionCode > SDKInfo.versionCode) {// 如果要跟新Apk
			if (gameUp) { //游戏强制更新
				if (gameDownUrl != null && gameDownUrl.trim().length() > 1) {
					HTUpdateDialog htUpdateDialog = new HTUpdateDialog(activity, gameDownUrl, String.valueOf
					(newVersionCode));
					htUpdateDialog.show();
					return true;
				} else {
					Toast.makeText(activity, "更新地址错误,请联系客服", Toast.LENGTH_SHORT).show();
					return false;
				}
			} else {
				return false;
			}
		} else {
			// 已是最新版本时删除更新文件
			if (SDKInfo.versionCode == newVersionCode) {
				File file = new File(sdkInfo.getUpdateFilePath());
				if (file.exists() && file.isFile()) {
					file.delete();
				}
			}
			return false;
		}
	}

	/**
	 * 创建SDK公告
	 */
	private HTPromptDialog createPromptDialog(final Activity activity) {
		// An empty or blank newsUrl returns without touching htPromptDialog, so any dialog built
		// earlier stays in place.
		if (TextUtils.isEmpty(SDKInfo.newsUrl.trim())) {
			return null;
		}
		// The dialog is reused only while its owner is the same activity instance.
		if (htPromptDialog == null || htPromptDialog.getOwnerActivity() != activity) {
			// A login from another activity gets its own dialog, so none outlives its activity.
			htPromptDialog = new HTPromptDialog(activity, SDKInfo.newsUrl);
			htPromptDialog.setOwnerActivity(activity);
		}
		return htPromptDialog;
	}

	/**
	 * 展示公告
	 */
	public void showPromptDialog() {
		if (htPromptDialog != null) {
			htPromptDialog.show();
		}
	}

	/**
	 * With flash == 1, HTSplashActivity is started for result with request code 0 and a fade
	 * transition. With any other value, splashFinishsize is set to 0 and no activity starts. The
	 * flag is set afterwards in both cases.
	 */
	private void startSplash(final Activity activity) {

		if (!isShowSplash) {

			if (SDKInfo.flash == 1) { //闪屏开关为开的时候才开启闪屏
				Intent intent = new Intent(activity, HTSplashActivity.class);
				activity.startActivityForResult(intent, 0); // 启动一个闪屏动画
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else {
				setSplashFinishsize(0);
			}
		}
		isShowSplash = true; //闪屏只展示一次
	}

	private HTPlug getHTPlug() {
		return mHTPlug;
	}

	private HTSDK getHTSDK() {
		return mHTSDK;
	}

	/**
	 * 关闭dialog
	 */
	private void dialogDismiss(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 记录用户登陆类型
	 *
	 * @param context
	 * @param fileType sdk 或 channel
	 */
	public void setUserLoginSDKType(Context context, String fileType) {
		// "sdk" writes SDK under the UserSDK key and creates the marker file. Any other value,
		// including null, deletes the marker and writes CHANNEL. commit writes synchronously
		// before returning.
		File file = new File(SDKInfo.sdkPath, USER_SDK);
		if (SDK.equals(fileType)) {
			Context cx = context.getApplicationContext();
			// The preferences file is named after the package and opened from the application
			// context; getSDKType reads the same file.
			SharedPreferences.Editor sharedata = cx.getSharedPreferences(cx.getPackageName(), Context.MODE_PRIVATE).edit();
			sharedata.putString(USER_SDK, SDK);
			sharedata.commit();
			if (!file.exists()) {
				try {
					// A failed file creation is only printed; the preference is already committed.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (file.exists()) {
				file.delete();
			}
			Context cx = context.getApplicationContext();
			SharedPreferences.Editor sharedata = cx.getSharedPreferences(cx.getPackageName(), Context.MODE_PRIVATE).edit();
			sharedata.putString(USER_SDK, CHANNEL);
			sharedata.commit();
		}
	}

	/**
	 * 记录初始化类型
	 *
	 * @param context
	 * @param fileType sdk 或 channel
	 */
	private void setHTLoginSDKType(Context context, String fileType) {

		// Same scheme as setUserLoginSDKType, but under the AppSDK key and marker file. It records
		// how the app was initialized rather than how the user logged in.
		File file = new File(SDKInfo.sdkPath, APP_SDK);
		HTLog.e("渠道type= " + fileType);
		if (SDK.equals(fileType)) {
			Context cx = context.getApplicationContext();
			SharedPreferences.Editor sharedata = cx.getSharedPreferences(cx.getPackageName(), Context.MODE_PRIVATE).edit();
			sharedata.putString(APP_SDK, SDK);
			sharedata.commit();
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (file.exists()) {
				file.delete();
			}
			Context cx = context.getApplicationContext();
			SharedPreferences.Editor sharedata = cx.getSharedPreferences(cx.getPackageName(), Context.MODE_PRIVATE).edit();
			sharedata.putString(APP_SDK, CHANNEL);
			sharedata.commit();
		}
	}

	/**
	 * 在登陆之前判断使用的游戏方式
	 *
	 * @param context
	 * @return sdk 或 channel
	 */
	public String getSDKType(Context context) {
		// Checks run in order, and the first "sdk" indicator wins: matching ids, then the AppSDK
		// file, the UserSDK file, the AppSDK preference and the UserSDK preference. With none of
		// them, the result is CHANNEL.
		String sdkType = CHANNEL; // 默认使用渠道
		File appSdkFile = new File(SDKInfo.sdkPath, APP_SDK);
		File userSDKFile = new File(SDKInfo.sdkPath, USER_SDK);
		// Example: userType "7" and htAppId "7" give SDK before any file or preference is
		// consulted; non-numeric values throw here.
		long userTypeLong = Long.valueOf(SDKInfo.userType);
		long htAppIdLong = Long.valueOf(SDKInfo.htAppId);

		if (userTypeLong == htAppIdLong) { // 判断使用方式
			sdkType = SDK;
		} else if (appSdkFile.exists() && appSdkFile.isFile()) {
			sdkType = SDK;
		} else if (userSDKFile.exists() && userSDKFile.isFile()) {
			sdkType = SDK;
		} else if (SDK.equals(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(APP_SDK, ""))) {
			sdkType = SDK;
		} else if (SDK.equals(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(USER_SDK, ""))) {
			sdkType = SDK;
		}
		HTLog.e("HTGame", "sdkType = " + sdkType);
		HTLog.e("sdkType = " + sdkType);
		return sdkType;

	}

	/**
	 * 获取初始化状态码
	 *
	 * @return
	 */
	public synchronized int getInitCode() {
		// Returns -1 while no result has been recorded, otherwise the code passed to
		// setInitResult.
		return initCode;

	}

	/**
	 * The channel path reads this listener when the init reply arrives, so it should be set before
	 * onCreate triggers init.
	 */
	public void setHTSDKListener(HTSDKListener htSdkListener) {
		mHTInitListener = htSdkListener;
		if (!isInitSuccess) {
			htInitRunnable.refreshNotifyIndex();
		}


	}

	public HTSDKListener getHTSDKListener() {
		return mHTInitListener;
	}

	public void setHTUserListener(HTUserListener userListener) {
		mUserListener = userListener;


	}

	public HTUserListener getHTUserListener() {
		return mUserListener;
	}

	public Activity getLoginActivity() {
		return mLoginActivity;
	}

	public HTExitListener getExitListener() {
		return mExitListener;
	}

	public void setExitListener(HTExitListener exitListener) {
		this.mExitListener = exitListener;
	}

	/**
	 * Writes the code and message together under the instance lock that getInitCode also takes.
	 */
	public synchronized void setInitResult(int data, String message) {
		this.initCode = data;
		this.initMsg = message;

	}

	public synchronized int getSplashFinishsize() {
		return splashFinishsize;
	}

	/**
	 * Shares the instance lock with getSplashFinishsize, so a read never sees a partly finished
	 * update from another thread.
	 */
	public synchronized void setSplashFinishsize(int splashFinishsize) {
		this.splashFinishsize = splashFinishsize;
	}

}

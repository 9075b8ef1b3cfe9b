/*
 * Static entry points that the game calls. Each one logs the calling activity and may drop
 * repeated calls by comparing currentTimeMillis with the last accepted time for that action. Some
 * then validate their arguments. The action is finally handed to the activity's UI thread as a
 * runnable prepared with set(...). Lifecycle calls and login, pay, exit and logout each reuse one
 * static runnable instance. setGameRoleInfo builds a new runnable on every call. The listener
 * setters and isLogin delegate to the THTManager singleton.
 */
package sellalia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import sellalia.sdk.listener.HTExitListener;
import sellalia.sdk.listener.HTSDKListener;
import sellalia.sdk.listener.HTUserListener;
import sellalia.sdk.model.PayParams;
import sellalia.sdk.runnable.HTExitRunnable;
import sellalia.sdk.runnable.HTGameRoleInfoRunnable;
import sellalia.sdk.runnable.HTLoginRunnable;
import sellalia.sdk.runnable.HTLogoutRunnable;
import sellalia.sdk.runnable.HTPayRunnable;
import sellalia.sdk.runnable.HTonActivityResultRunnable;
import sellalia.sdk.runnable.HTonCreateRunnable;
import sellalia.sdk.runnable.HTonDestroyRunnable;
import sellalia.sdk.runnable.HTonNewIntentRunnable;
import sellalia.sdk.runnable.HTonPauseRunnable;
import sellalia.sdk.runnable.HTonRestartRunnable;
import sellalia.sdk.runnable.HTonResumeRunnable;
import sellalia.sdk.runnable.HTonStartRunnable;
import sellalia.sdk.runnable.HTonStopRunnable;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTUtil;

/**
 * 类HTGame.java的实现描述：接口方法；
 */
public class HTGame {

	public static final String TAG = "HTGame";
	
	/**
	 * 自定义游戏角色信息的标签：创建角色
	 */
	public static final int ROLE_CREATE = -100;
	
	/**
	 * 自定义游戏角色信息的标签：角色升级
	 */
	public static final int ROLE_UPDATE = -200;
	
	/**
	 * 自定义游戏角色信息的标签：登录游戏
	 */
	public static final int ENTER_SERVER = -300;

	/**
	 * 记录创建角色 的创建时间
	 */
	private static long mRoleCreationTime = 0;
	
	/**
	 * 记录用户上次登录的时间,防止多次调用
	 */
	private static long loginTime = 0;
	
	/**
	 * 记录用户上次注销的时间,防止多次调用
	 */
	private static long logoutTime = 0;
	
	/**
	 * 记录用户上次支付的时间,防止多次调用
	 */
	private static long payTime = 0;

	/**
	 * 记录用户上次退出的时间,防止多次调用
	 */
	private static long exitTime = 0;
	
	
	private static HTGameRoleInfoRunnable roleInfoRunnable = new HTGameRoleInfoRunnable();
	/**
	 * One instance is shared by every call of its action. set(...) is invoked on it each time, and
	 * its return value is what runOnUiThread receives.
	 */
	private static HTLoginRunnable loginRunnable = new HTLoginRunnable();
	private static HTonCreateRunnable onCreateRunnable = new HTonCreateRunnable();
	private static HTonStartRunnable onStartRunnable = new HTonStartRunnable();
	private static HTonRestartRunnable onRestartRunnable = new HTonRestartRunnable();
	private static HTonResumeRunnable onResumeRunnable = new HTonResumeRunnable();
	private static HTonPauseRunnable onPauseRunnable = new HTonPauseRunnable();
	private static HTonStopRunnable onStopRunnable = new HTonStopRunnable();
	private static HTonDestroyRunnable onDestroyRunnable = new HTonDestroyRunnable();
	private static HTonNewIntentRunnable onNewIntentRunnable = new HTonNewIntentRunnable();
	private static HTonActivityResultRunnable onActivityResultRunnable = new HTonActivityResultRunnable();
	private static HTPayRunnable payRunnable = new HTPayRunnable();
	private static HTExitRunnable exitRunnable = new HTExitRunnable();
	private static HTLogoutRunnable logoutRunnable = new HTLogoutRunnable();

	/**
	 * HTSDK结果监听
	 * 
	 * @param hSDKListener
	 */
	public static void setHTSDKListener(HTSDKListener hSDKListener) {
		// The listener is handed straight to the THTManager singleton.
		THTManager.getInstance().setHTSDKListener(hSDKListener);
	}

	/**
	 * HT HTUser 结果监听
	 * 
	 * @param htUserListener
	 */
	public static void setHTUserListener(HTUserListener htUserListener) {
		THTManager.getInstance().setHTUserListener(htUserListener);
	}

	/**
	 * 登录接口
	 * 
	 * @param activity
	 */
	public synchronized static void login(Activity activity) {
		// Only login is synchronized, so here the read and update of loginTime cannot interleave
		// with another login call. pay, exit and logout do their check without a lock. A null
		// activity fails on getClass before any throttling.
		HTLog.e(TAG, "----------------登录-------" + activity.getClass().getName() + "---------");
		long curTime = System.currentTimeMillis();
		// Calls within 2000 ms of the last accepted login are dropped, and loginTime changes only
		// on accepted calls. If a login is accepted at t=10000, a call at 11500 is dropped (1500 <
		// 2000) and a call at 12000 passes. The first call always passes because loginTime starts
		// at 0.
		if (curTime - loginTime < 2000) {
			HTLog.e(TAG, "Login.error:  登录间隔小于2S--拦截");
			HTLog.e("Login.error:  登录间隔小于2S--拦截");
		} else {
			loginTime = curTime;
			activity.runOnUiThread(loginRunnable.set(activity));
		}
	}

	/**
	 * 记录游戏数据信息 可用于数据分析
	 * 
	 * @param activity
	 * @param infoType
	 *            口令值：HTGame.ENTER_SERVER 登录游戏
	 *            HTGame.ROLE_CREATE 创建游戏
	 *            HTGame.ROLE_UPDATE 角色升级
	 *            必传
	 * @param roleCreationTime
	 *            10位时间戳 角色的创建时间，不能为空 在没有调用ht.setGameRoleInfo() 前必传
	 * @param roleID
	 *            游戏角色ID，不能为空 必传
	 * @param roleName
	 *            游戏角色名称，不能为空 必传
	 * @param roleLevel
	 *            游戏角色的等级 ，不能为空 必传
	 * @param serverID
	 *            游戏区服的id，不能为空 必传
	 * @param serverName
	 *            游戏区服的名称， 不能为空 必传
	 * @param balance
	 *            游戏中 游戏币的数量,不能为空
	 * @param vip
	 *            游戏内VIP
	 * @param partyName
	 *            游戏内公会名称
	 */
	public static void setGameRoleInfo(Activity activity, int infoType, long roleCreationTime, String roleID,
			String roleName, String roleLevel, String serverID, String serverName, String balance, String vip,
			String partyName) {
		HTLog.e(TAG, "----------------setGameRoleInfo-------" + activity.getClass().getName() + "---------");
		// infoType only chooses a log line. Other values are still posted unchanged.
		if (infoType == HTGame.ENTER_SERVER) {
			HTLog.e(TAG, "--------infoType= 登录游戏-----------------------------------------------");
		} else if (infoType == HTGame.ROLE_CREATE) {
			HTLog.e(TAG, "--------infoType= 创建角色-----------------------------------------------");
		} else if (infoType == HTGame.ROLE_UPDATE) {
			HTLog.e(TAG, "--------infoType= 角色升级-----------------------------------------------");
		}

		// 角色的创建时间 --校验时间
		if (roleCreationTime > 1000000000 && roleCreationTime < 9999999999L) {
			// The range admits 10-digit second timestamps from 1000000001 to 9999999998, so a
			// millisecond value such as 1500000000000 fails. The first valid value is kept in
			// mRoleCreationTime, and a later value that differs is only logged while the stored
			// one stays. No branch stops the call.
			if (mRoleCreationTime == 0) {
				// 第一次则赋值
				mRoleCreationTime = roleCreationTime;
				HTLog.e(TAG, "--------角色创建时间  = " + roleCreationTime);
			} else if (mRoleCreationTime == roleCreationTime) {
				// 创建时间一致，不用处理
				HTLog.e(TAG, "--------角色创建时间  = " + roleCreationTime);
			} else {
				// 创建时间不一致，值错误
				HTLog.e(TAG, "--------角色创建时间 错误:" + roleCreationTime);
			}
		} else {
			// An out-of-range time is only logged, and the runnable below still receives it as
			// given.
			HTLog.e(TAG, "--------角色创建时间 错误:长度错误  " + roleCreationTime);

		}
		// 合法化校验
		HTUtil.ifGameInfo(roleID, roleName, roleLevel, serverID, serverName, balance, vip, partyName);
		HTLog.e(TAG, "--------roleId= " + roleID);
		HTLog.e(TAG, "--------roleName= " + roleName);
		HTLog.e(TAG, "--------roleLevel= " + roleLevel);
		HTLog.e(TAG, "--------serverId= " + serverID);
		HTLog.e(TAG, "--------serverName= " + serverName);
		HTLog.e(TAG, "--------balance= " + balance);
		HTLog.e(TAG, "--------vip= " + vip);
		HTLog.e(TAG, "--------partyName= " + partyName);
		// A fresh runnable carries this call's own arguments. It receives the roleCreationTime
		// parameter, not the stored mRoleCreationTime.
		activity.runOnUiThread(new HTGameRoleInfoRunnable().set(activity, infoType, roleCreationTime, roleID, roleName, roleLevel,
				serverID, serverName, balance, vip, partyName));
	}

	/**
	 * Activity生命周期onCreate
	 * 
	 * @param activity
	 */
	public static void onCreate(Activity activity) {
		HTLog.e(TAG, "----------------onCreate-------" + activity.getClass().getName() + "---------");
		// runOnUiThread runs the runnable at once when called on the UI thread and otherwise
		// queues it there. This applies to each forwarding method below.
		activity.runOnUiThread(onCreateRunnable.set(activity));
	}

	/**
	 * Activity生命周期start
	 * 
	 * @param activity
	 */
	public static void onStart(Activity activity) {
		HTLog.e(TAG, "----------------onStart---------" + activity.getClass().getName() + "---------");
		activity.runOnUiThread(onStartRunnable.set(activity));
	}

	/**
	 * Activity生命周期onRestart
	 * 
	 * @param activity
	 */
	public static void onRestart(Activity activity) {
		HTLog.e(TAG, "----------------onRestart-------" + activity.getClass().getName() + "---------");
		activity.runOnUiThread(onRestartRunnable.set(activity));
	}

	/**
	 * Activity生命周期onResume
	 * 
	 * @param activity
	 */
	public static void onResume(Activity activity) {
		HTLog.e(TAG, "----------------onResume--------" + activity.getClass().getName() + "---------");
		activity.runOnUiThread(onResumeRunnable.set(activity));
	}

	/**
	 * Activity生命周期onPause
	 * 
	 * @param activity
	 */
	public static void onPause(Activity activity) {
		HTLog.e(TAG, "----------------onPause---------" + activity.getClass().getName() + "---------");
		activity.runOnUiThread(onPauseRunnable.set(activity));
	}

	/**
	 * Activity生命周期onStop
	 * 
	 * @param activity
	 */
	public static void onStop(Activity activity) {
		HTLog.e(TAG, "----------------onStop----------" + activity.getClass().getName() + "---------");
		activity.runOnUiThread(onStopRunnable.set(activity));
	}

	/**
	 * Activity生命周期onDestroy
	 * 
	 * @param activity
	 */
	public static void onDestroy(Activity activity) {
		HTLog.e(TAG, "----------------onDestroy-------" + activity.getClass().getName() + "---------");
		activity.runOnUiThread(onDestroyRunnable.set(activity));
	}

	/**
	 * Activity生命周期onNewIntent
	 * 
	 * @param activity
	 */
	public static void onNewIntent(Activity activity, Intent newIntent) {
		HTLog.e(TAG, "----------------onNewIntent------" + activity.getClass().getName() + "---------");
		// The new intent is passed along with the activity, with no throttling.
		activity.runOnUiThread(onNewIntentRunnable.set(activity, newIntent));
	}

	/**
	 * Activity生命周期onActivityResult
	 * 
	 * @param activity
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		HTLog.e(TAG, "----------------activityResult ---------" + activity.getClass().getName() + "---------");
		// The request code, result code and data are forwarded unchanged.
		activity.runOnUiThread(onActivityResultRunnable.set(activity, requestCode, resultCode, data));
	}

	/**
	 * 支付接口 使用前必须先setGameRoleInfo，否则支付失败 {@link HTGame setGameRoleInfo}
	 */
	public static void pay(Activity activity, PayParams payParams) {
		HTLog.e(TAG, "----------------支付-------" + activity.getClass().getName() + "---------");
		long curTime = System.currentTimeMillis();
		// payTime is updated before validation, so a call rejected for a missing field still
		// blocks the next 1500 ms. For example, a call at t with an empty billNo shows a toast,
		// and a corrected call at t+1000 is dropped.
		if (curTime - payTime < 1500) {
			HTLog.e("Pay.error:  支付调用间隔小于1.5S--拦截");
		} else {
			payTime = curTime;
			// The checks run in order and only the first failure is shown. Amount is checked in
			// fen and must be above 0, and paySubject is logged but not checked.
			if (TextUtils.isEmpty(payParams.getBillNo())) {
				toast(activity, "billNo(订单)==null");
			} else if (payParams.getAmount_fen() <= 0) {
				toast(activity, "amount(金额)==null");
			} else if (TextUtils.isEmpty(payParams.getGameExtraInfo())) {
				toast(activity, "extraInfo(透传参数)==null");
			} else if (TextUtils.isEmpty(payParams.getGameMoneyName())) {
				toast(activity, "gameMoney(游戏货币名称)==null");
			} else if (TextUtils.isEmpty(payParams.getGameUserID())) {
				toast(activity, "gameUserID(游戏用户ID)==null");
			} else if (TextUtils.isEmpty(payParams.getProductName())) {
				toast(activity, "productName(商品名称)==null");
			} else if (TextUtils.isEmpty(payParams.getProductId())) {
				toast(activity, "productId(商品ID)==null");
			} else {
				HTLog.e(TAG, "--------billNo= " + payParams.getBillNo());
				// The log shows the yuan value, while the check above used the fen value.
				HTLog.e(TAG, "--------amount= " + payParams.getAmount_yuan());
				HTLog.e(TAG, "--------extraInfo= " + payParams.getGameExtraInfo());
				HTLog.e(TAG, "--------paySubject= " + payParams.getPaySubject());
				HTLog.e(TAG, "--------gameMoneyName= " + payParams.getGameMoneyName());
				HTLog.e(TAG, "--------gameUserID= " + payParams.getGameUserID());
				HTLog.e(TAG, "--------productName= " + payParams.getProductName());
				HTLog.e(TAG, "--------productId= " + payParams.getProductId());

				// The shared payRunnable is prepared with these exact params only after every
				// check has passed.
				activity.runOnUiThread(payRunnable.set(activity, payParams));
			}
		}
	}

	/** Shows the check's message on the UI thread, as pay may be called from a game thread. */
	private static void toast(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 打开退出框
	 * 
	 * @param activity
	 * @param exitListener
	 */
	public static void exit(Activity activity, HTExitListener exitListener) {
		HTLog.e(TAG, "--------------退出框-------" + activity.getClass().getName() + "---------");
		// A null listener is only logged, and the call still goes on to be throttled and posted.
		if(exitListener == null){
			HTLog.e("exitListener==null");
			HTLog.e(TAG, "exitListener==null");
		}
		long curTime = System.currentTimeMillis();
		// Exit uses a 1000 ms window, and exitTime changes only on accepted calls.
		if (curTime - exitTime < 1000) {
			HTLog.e("Exit.error:  退出调用间隔小于1.0S--拦截");
			HTLog.e(TAG, "Exit.error:  退出调用间隔小于1.0S--拦截");
		} else {
			exitTime = curTime;
			activity.runOnUiThread(exitRunnable.set(activity, exitListener));
		}
	}

	/**
	 * 通知SDK退出账户
	 * 
	 * @param activity
	 * 
	 */
	public static void logout(Activity activity) {
		HTLog.e(TAG, "----------通知SDK退出账户-------" + activity.getClass().getName() + "---------");
		long curTime = System.currentTimeMillis();
		// Logout has its own 1500 ms window, separate from the one pay uses.
		if (curTime - logoutTime < 1500) {
			HTLog.e("Pay.error:  logout调用间隔小于1.5S--拦截");
		} else {
			logoutTime = curTime;
			activity.runOnUiThread(logoutRunnable.set(activity));
		}
	}

	
	public static boolean isLogin(){
		
		// The login state is read directly from the THTManager singleton.
		return THTManager.getInstance().isLogin();
	}
}

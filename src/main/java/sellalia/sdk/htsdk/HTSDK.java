/*
 * Plays the channel platform's part inside the game process. init reports success to THTManager at
 * once, login keeps the listener and opens HTPlugActivity, and setRoleInfo stores the role that
 * pay needs. pay checks that role and THTManager's real-name settings, then opens an ID card
 * dialog or calls startPay, which hands order and role fields to HTPayActivity. setRoleInfo must
 * run before pay, otherwise pay only logs.
 */
package sellalia.sdk.htsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import sellalia.sdk.THTManager;
import sellalia.sdk.listener.HTUserListener;
import sellalia.sdk.model.PayParams;
import sellalia.sdk.model.RoleInfo;
import sellalia.sdk.pay.HTPayActivity;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.view.HTExitDialog;
import sellalia.sdk.view.HTIDCardDialog;
import sellalia.sdk.view.HTPlugActivity;

import org.json.JSONObject;

/**
 * 渠道的平台
 *
 */
public class HTSDK {

	/**
	 * Set by login and read by switchUser; it stays null until login runs.
	 */
	private HTUserListener mLoginListener;

	public static final int LOGIN_CANCEL = -100;
	public static final int LOGIN_SUCCEED = -200;

	/**
	 * Null until setRoleInfo is called; each call replaces it, so pay reads the latest role.
	 */
	private RoleInfo mRoleInfo;

	/**
	 * 渠道平台的初始化方法。
	 */
	public void init(final Activity activity, JSONObject settings) {
		//模拟渠道SDK在游戏端进行初始化
		THTManager.getInstance().setInitResult(THTManager.INIT_SUCCESS,"初始化成功");
	}

	/**
	 * 打开登录界面进行登录。
	 * @param activity
	 *  activity上下文
	 * @param listener
	 * 	登录结果的监听器
	 */
	public void login(Activity activity, HTUserListener listener) {
		this.mLoginListener = listener;
		Intent intent = new Intent(activity,HTPlugActivity.class);
		intent.putExtra("type",1);
		activity.startActivityForResult(intent, 0);

	}

	/**
	 * 切换用户
	 * @param activity
	 * 	activity上下文
	 */
	public void switchUser(Activity activity) {
		// The game hears of the logout through the listener set by login; a missing listener is only logged.
		if (null != mLoginListener) {
			mLoginListener.sdkLogoutSuccess();
		} else {
			HTLog.e("logout.error:  logoutListener==null");
			HTLog.e("HTGame", "logout.error:  logoutListener==null");
		}
	}

	/**
	 * 发起渠道支付
	 * @param activity
	 * 	activity上下文
	 *
	 * @param payParams
	 * 	 * 支付的宝贝信息
	 */
	public void pay(final Activity activity, PayParams payParams) {
		// The ID card dialog appears only when idNumber is empty and mandatorySDK is true;
		// openReal 2 or 1 then picks the mode passed to the dialog, and any other value goes
		// straight to startPay.
		if(mRoleInfo == null ){
			HTLog.e("HTGame", "----上传角色信息后再发起支付----");
			HTLog.e("----上传角色信息后再发起支付----");
		}else if( THTManager.getInstance().getSDKInfo().openReal == 2
				&& TextUtils.isEmpty(THTManager.getInstance().getSDKInfo().idNumber)
				&&THTManager.getInstance().getSDKInfo().mandatorySDK){
			//实名认证
			new HTIDCardDialog(activity,this,payParams,2).show();
		}else if( THTManager.getInstance().getSDKInfo().openReal == 1
				&& TextUtils.isEmpty(THTManager.getInstance().getSDKInfo().idNumber)
				&&THTManager.getInstance().getSDKInfo().mandatorySDK){
			//实名认证
			new HTIDCardDialog(activity,this,payParams,1).show();
		}else {
			startPay(activity,payParams);
		}
	}


	public void startPay(Activity activity, PayParams payParams){
		// Both the order and a stored role are required; if either is null nothing launches and
		// only logs are written.
		if(payParams ==null||mRoleInfo ==null){
			HTLog.e("HTGame", "mPayParams==null||mPayParams==null");
			HTLog.e("mPayParams==null||mPayParams==null");
		}else {
			Intent intent = new Intent(activity,HTPayActivity.class);
			intent.putExtra("cpOrder",payParams.getBillNo());
			intent.putExtra("serverId",mRoleInfo.getServerId());
			intent.putExtra("serverName",mRoleInfo.getServerName());
			intent.putExtra("roleName",mRoleInfo.getRoleName());
			intent.putExtra("roleLevel",mRoleInfo.getRoleLevel());
			intent.putExtra("amount_fen", String.valueOf (payParams.getAmount_fen()));
			intent.putExtra("amount_yuan", String.valueOf (payParams.getAmount_yuan()));
			intent.putExtra("title", payParams.getProductName());
			intent.putExtra("extraInfo",payParams.getGameExtraInfo());
			// FLAG_ACTIVITY_SINGLE_TOP keeps a repeated request from stacking a second pay
			// activity when one is already on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivityForResult(intent,0);
			activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
	}

	/**
	 * 退出游戏时弹出退出对话框。
	 */
	public void exit(Activity activity) {

		HTExitDialog htExitDialog = new HTExitDialog(activity);
		htExitDialog.show();
	}

	/**
	 * 进入游戏的服务器或者创建，升级等操作时提交角色信息
	 */
	public void setRoleInfo(Activity activity, RoleInfo roleInfo) {
		mRoleInfo = roleInfo;
	}
}

/*
 * Turns login, login-cancel and logout events from the SDK into calls on a game-supplied subclass.
 * On login, these steps run on the calling thread: the token, account, IDs and ID number are
 * copied into static SDKInfo fields, the user is saved to the database and to external storage,
 * and the login type is recorded. Only then is work posted to the manager's handler, which calls
 * success and may show binding or ID-card dialogs. Logout clears the stored user before posting
 * logoutSuccess.
 */
package sellalia.sdk.listener;

import android.app.Activity;
import android.text.TextUtils;

import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;
import sellalia.sdk.model.LoginInfo;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTUserUtil;
import sellalia.sdk.view.HTBindingHintDialog;
import sellalia.sdk.view.HTIDCardDialog;

abstract public class HTUserListener {

	/**
	 * 登录后调用
	 * 
	 */
	final public void sdkLoginSuccess(final Activity act,String type,
			final LoginInfo loginInfo, final String account, final String idNumber,String PayType,final String channelUID) {

		// PayType goes into registerUserInfo's payUID parameter, which that method does not store.
		registerUserInfo(loginInfo.getToken(), account, loginInfo.getUID(),channelUID, idNumber,PayType);
		HTUserUtil.saveSQLUserInfo(act, loginInfo.getUID(), loginInfo.getToken(),channelUID,account, idNumber);

		THTManager.getInstance().getSDKInfo();
		HTUserUtil.saveSDCarUserInfo(act, SDKInfo.userList);

		THTManager.getInstance().setUserLoginSDKType(act, type);

		THTManager.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				success(loginInfo);

				HTLog.e("=====HTPlug=====通知Game登录成功");
				HTLog.e("HTGame", "=====GAME=====通知Game登录成功");
				/** 是否强制进行实名认证 */
				THTManager.getInstance().getSDKInfo();
				// With mandatorySDK set, an empty account means a guest login and shows the
				// binding dialog. Otherwise, if openReal is non-zero and the ID number stored by
				// registerUserInfo is empty, the ID-card dialog is shown.
				if (SDKInfo.mandatorySDK) {
					/**用戶沒有綁定賬號，需要綁定賬號*/
					if(TextUtils.isEmpty(account)){ //账号为空说明游客状态
						new HTBindingHintDialog(act).show();
					}else {
						if(SDKInfo.openReal != 0){ //开启了实名认证
							THTManager.getInstance().getSDKInfo();
							if(TextUtils.isEmpty(SDKInfo.idNumber)){ //没有实名认证
								new HTIDCardDialog(act,null,null,0).show();
							}
						}
					}
					
				}
				// Called on every login success, whether or not mandatorySDK is set or a dialog
				// was shown.
				THTManager.getInstance().showPromptDialog();
			}
		});

	}

	/**
	 * 登录取消
	 * 
	 * @param msg
	 */
	final public void sdkLoginCancel(final String msg) {
		THTManager.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				cancel(msg);
				HTLog.e("=====HTPlug=====通知Game取消登录");
				HTLog.e("HTGame", "=====GAME=====通知Game取消登录");
			}
		});
	}

	/**
	 * 登出时调用
	 * 
	 */
	final public void sdkLogoutSuccess() {

		HTUserUtil.removeUserInfo();
		THTManager.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HTLog.e("=====HTPlug=====通知Game用户退出");
				HTLog.e("HTGame", "=====GAME=====通知Game用户退出");
				logoutSuccess();
			}
		});

	}



	/**
	 * 用户注册注册信息
	 * 
	 * @param token
	 * @param account
	 * @param userId
	 * @param channelUID
	 * @param idNumber
	 * @param payUID
	 */
	private void registerUserInfo(String token, String account, String userId, String channelUID,String idNumber,
			String payUID) {

		THTManager.getInstance().getSDKInfo();
		SDKInfo.token = token;
		SDKInfo.account = account;
		SDKInfo.userId = userId;
		SDKInfo.channelUID = channelUID;
		SDKInfo.idNumber = idNumber;
	}

	/**
	 * 登录成功
	 * 
	 * @param loginInfo
	 */
	abstract public void success(LoginInfo loginInfo);

	/**
	 * 登录取消
	 * 
	 * @param msg
	 */
	abstract public void cancel(String msg);

	/**
	 * 登出成功
	 * 
	 */
	abstract public void logoutSuccess();

}

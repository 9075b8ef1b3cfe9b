/*
 * Adapts the base plug interface to the HMS agent. init checks for updates and connects, login
 * runs the game login and hands an authenticated player to htLoginSuccess, setRoleInfo saves
 * player info on server entry, pay builds a PayReq from the order and a server-supplied
 * JSONObject, and exit confirms through a retained dialog fragment. Results go back to the game
 * through the base class's ht* callbacks. onCreate initializes HMSAgent with the activity, and
 * onResume and onPause show and hide the game float window.
 */
package sellalia.sdk.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

import sellalia.sdk.HTGame;
import sellalia.sdk.base.HTBasePlugInterface;
import sellalia.sdk.model.ChannelUserInfo;
import sellalia.sdk.model.PayParams;
import sellalia.sdk.model.RoleInfo;
import sellalia.sdk.utils.HTLog;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class HTPlug extends HTBasePlugInterface {

	/**
	 * Built on the first exit call and kept for the life of this plug, so later exits show the
	 * same fragment.
	 */
	private DialogFragment dialogFragment;
	@Override
	public void init(final Activity activity, JSONObject settings) {
		// The update check only logs its result, and init does not wait for it.
		HMSAgent.checkUpdate(activity,new CheckUpdateHandler() {
			@Override
			public void onResult(int rst) {
				HTLog.e("check app update rst："+rst) ;
			}
		});
		// On code 13 the handler passes itself back to connect, so retries go on for as long as
		// each attempt returns 13; other codes are only logged.
		ConnectHandler connectHandler=new ConnectHandler(){
					@Override
					public void onConnect(final int rst) {
						HTLog.e("HMS connect end:" + rst) ;
						if (rst == 13) {
							// 错误未解决时重新尝试连接
							 HMSAgent.connect(activity, this);
						}
					}
				} ;
		
		HMSAgent.connect(activity, connectHandler);
		// Success is reported right after the connect request is issued, without waiting for
		// onConnect.
		htInitSuccess("初始化成功");
	}

	@Override
	public void login(Activity activity) {
		// Success is reported only when retCode is 0, user is non-null and getIsAuth() is 1; a
		// zero retCode with any other auth value is only logged, and nothing reaches the game.
		HMSAgent.Game.login(new LoginHandler() {
			@Override
			public void onResult(int retCode, GameUserData user) {
				if (retCode == 0 && user != null) {
					HTLog.e(
							"game login: onResult: retCode=" + retCode
									+ "  user=" + user.getDisplayName() + "|"
									+ user.getPlayerId() + "|"
									+ user.getIsAuth() + "|"
									+ user.getPlayerLevel());
					if (user.getIsAuth() == 1) { // 已实名
						ChannelUserInfo info=new ChannelUserInfo(user.getPlayerId(), user.getDisplayName(), "登录成功", "info");
						info.put("ts", user.getTs());
						info.put("playerLevel", user.getPlayerLevel());
						info.put("playerSSign", user.getGameAuthSign());
						htLoginSuccess(activity, info);
						HMSAgent.Game.showFloatWindow(activity);
					}
				} else if (retCode == 7004) {
					// 用户取消了，重新发起登录
					HTLog.e(
							"game login: onResult: retCode=" + retCode
									+ "   华为取消登录");
					// Passing this reuses the same handler, so another cancel lands here again and
					// starts yet another login.
					HMSAgent.Game.login(this, 1);
				} else {
					HTLog.e("game login: onResult: retCode=" + retCode);
				}
			}

			@Override
			public void onChange() { // 用户切换
				
				// A player change on the HMS side reaches the game as a logout notice.
				htNotifyGameLogout();
			}
		}, 1);
	}


	@Override
	public ChannelUserInfo channelLoginResult(Activity activity, ChannelUserInfo userInfo, JSONObject params) {
		return null;
	}

	@Override
	public void channelLoginFailure(Activity activity) {
		
	}
	/**
	 * 保存角色信息
	 */
	private SaveInfoHandler saveInfoHandler;
	@Override
	public void setRoleInfo(Activity activity, RoleInfo roleInfo) {
		// 只有进入区服时向华为上报角色信息
		int infoType = roleInfo.getInfoType();
		// Only ENTER_SERVER is reported to HMS; ROLE_CREATE and every other type are ignored.
		if (infoType == HTGame.ROLE_CREATE) {
			
		} else if (infoType == HTGame.ENTER_SERVER) { // 进入区服上传
			// Carries server id, role level and role name; sociaty is always sent as an empty
			// string.
			GamePlayerInfo gpi = new GamePlayerInfo();

			gpi.area = roleInfo.getServerId() ;
			gpi.rank = roleInfo.getRoleLevel() ;
			gpi.role = roleInfo.getRoleName() ;
			gpi.sociaty = "" ;
			// Created on the first server entry and reused after that; it only logs the save
			// result.
			if (null == saveInfoHandler){
		saveInfoHandler = new SaveInfoHandler() {
					@Override
					public void onResult(final int retCode) {
						HTLog.e("game savePlayerInfo: onResult="+retCode);
					}
				} ;
			}
			HMSAgent.Game.savePlayerInfo(gpi,saveInfoHandler);
		}
	}

	/**
	 * 当在游戏内调用关闭 游戏时候调用
	 */

	@Override
	public void exit(final Activity activity) {

		// The fragment is kept after the first call, so later calls reuse it; it is retained over a
		// rotation, and its dialog is built on the activity it is attached to.
		if (dialogFragment==null) {
			dialogFragment = new DialogFragment() {
				@Override
				public Dialog onCreateDialog(Bundle savedInstanceState) {
					AlertDialog.Builder buider = new AlertDialog.Builder(getActivity());
					buider.setMessage("确定要退出游戏吗?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Finishes the activity the fragment is attached to, then
									// reports the exit to the base class.
									getActivity().finish();
									htExitSuccess("exit");
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dismiss();
								}
							});

					return buider.create();
				}

				@Override
				public void onDestroyView() {
					// A rotation only rebuilds the dialog: the old one's dismissal must not remove the retained fragment.
					if (getDialog() != null)
						getDialog().setDismissMessage(null);
					super.onDestroyView();
				}
			};
			dialogFragment.setRetainInstance(true);
		}
		// Skipping show while the fragment is already added keeps a second exit call from adding
		// it twice, which the fragment manager rejects.
		if (!dialogFragment.isAdded())
			dialogFragment.show(activity.getFragmentManager(), "ht");

	}
	/**
	 * 通知客户端进行切换用户
	 */

	@Override
	public void gameSwitchUser(Activity activity) {
		// Only notifies the game of a logout; no HMS call is made.
		htNotifyGameLogout();
	}
	/**
	 * 在游戏端调用支付后进行设置参数
	 */

	@Override
	public void putPayParams(Activity activity, HashMap<String, Object> params) {
	}
	@Override
	public void pay(Activity activity, PayParams payParams, RoleInfo roleInfo, JSONObject jsonObject) {
		// optString yields an empty string for a missing key, so absent fields reach PayReq empty
		// rather than null.
		String url = jsonObject.optString("notifyUrl");
		String cpId = jsonObject.optString("payId");
		String appId = jsonObject.optString("appId");
		String sign = jsonObject.optString("sign");
		String extData = jsonObject.optString("extData");
		PayReq payReq=new PayReq();
			payReq.productName = payParams.getProductName();
			payReq.productDesc = payParams.getProductName();
			payReq.merchantId = cpId;
			payReq.applicationID = appId;
			// The amount is formatted with two decimals and a dot in every locale, e.g. 6 becomes "6.00".
			String s = String.format(Locale.US, "%.2f", Double.valueOf(payParams.getAmount_yuan()));
			payReq.amount = s;
			// The game's bill number becomes the request id, which ties the HMS order to the game
			// order.
			payReq.requestId = payParams.getBillNo();
			payReq.url = url ;
			payReq.sign = sign;
			payReq.sdkChannel = 1 ;
		HTLog.e("url= " + payReq.url );
		HTLog.e("productName= " + payReq.productName);
		HTLog.e("productDesc= " + payReq.productDesc);
		HTLog.e("merchantId= " + payReq.merchantId);
		HTLog.e("applicationID= " + payReq.applicationID);
		HTLog.e("amount= " + payReq.amount);
		HTLog.e("requestId= " + payReq.requestId);
		HTLog.e("extData= " + extData);
		HTLog.e("sign= " + payReq.sign);
			Gson gson = new Gson();
			// The dump is taken before merchantName and serviceCatalog are set, so the logged JSON
			// lacks those two fields.
			HTLog.e("payReq= " + gson.toJson(payReq).toString());
			payReq.merchantName = "示例游戏科技";
			payReq.serviceCatalog = "X6";

			HMSAgent.Pay.pay(payReq, new PayHandler() {
				@Override
				public void onResult(final int rst, final PayResultInfo payInfo) {
					// The end of payment is reported for every result code; neither rst nor
					// payInfo is read here.
					htPayFinish("支付结束");
				}
			});
	}

	@Override
	public void onCreate(Activity activity) {

		// Initializes the HMS agent with the activity from the host's onCreate.
		HMSAgent.init(activity);
	}

	@Override
	public void onStart(Activity activity) {


	}

	@Override
	public void onRestart(Activity activity) {


	}

	@Override
	public void onResume(Activity activity) {
		// Showing the window here and hiding it in onPause ties it to the activity being in the
		// foreground.
		HMSAgent.Game.showFloatWindow(activity);

	}

	@Override
	public void onPause(Activity activity) {
		HMSAgent.Game.hideFloatWindow(activity);

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

}

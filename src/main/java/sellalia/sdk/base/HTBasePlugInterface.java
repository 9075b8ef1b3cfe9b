/*
 * Abstract bridge between a channel SDK and the THTManager singleton: subclasses implement the
 * channel-specific init, login, pay, exit, role and lifecycle hooks, and call the ht* methods back
 * when the channel reports results. Payment runs channelPay, then a server order request, then the
 * subclass pay with the server's order id and channel parameters. Login runs from htLoginSuccess
 * to a delayed server check in channelLoginDoPost, then channelLoginResult, then the user
 * listener's sdkLoginSuccess. Listeners are fetched from the manager on each call, and the role
 * stored by setGameRoleInfo is attached to later pay requests. Pay and login notifications are
 * each throttled to one per 3 seconds per instance, and a static last order id rejects a repeated
 * server order.
 */
package sellalia.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import sellalia.http.HttpManager;
import sellalia.http.callback.StringCallBack;
import sellalia.sdk.THTManager;
import sellalia.sdk.listener.HTExitListener;
import sellalia.sdk.listener.HTSDKListener;
import sellalia.sdk.listener.HTUserListener;
import sellalia.sdk.model.ChannelUserInfo;
import sellalia.sdk.model.LoginInfo;
import sellalia.sdk.model.PayParams;
import sellalia.sdk.model.RoleInfo;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.Httputil;
import sellalia.sdk.view.HTLoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口实现类需要继承该类。
 * 该类为厂商实现类
 */

@SuppressWarnings("unused")
public abstract class HTBasePlugInterface {


    /**
     * 初始化
     *
     * @param params 参数
     */
    public abstract void init(Activity activity, JSONObject params);

    /**
     * 登录
     */
    public abstract void login(Activity activity);

    /**
     * 退出
     */
    public abstract void exit(Activity activity);

    /**
     * 支付接口
     *
     * @param params        参数
     * @param channelParam  渠道参数
     */
    public abstract void pay(Activity activity, PayParams params, RoleInfo roleInfo,
                             JSONObject channelParam);

    /**
     * 渠道支付前参数处理
     */
    public abstract void putPayParams(Activity activity, HashMap<String, Object> map);

    /**
     * 角色登录或升级传递参数
     *
     * @param params 角色信息
     */
    public abstract void setRoleInfo(Activity activity, RoleInfo params);

    /**
     * 游戏内切换账号
     */
    public abstract void gameSwitchUser(Activity activity);


    /**
     * Delegates straight to the subclass exit with no checks.
     */
    public void channelExit(Activity activity) {
        exit(activity);
    }

    /**
     * Requests a channel order from the server, then calls the subclass pay with the returned
     * order. Returns silently when no SDK listener is registered or when called too soon after the
     * previous accepted call.
     */
    public void channelPay(final Activity activity, final PayParams payParams, final HTLoadingDialog loading) {
        HTSDKListener sdkListener = THTManager.getInstance().getHTSDKListener();
        if (sdkListener == null) {
            HTLog.e("HtsdkListener==null");
            return;
        }
        long timeMillis = System.currentTimeMillis();
        // Throttle window of 3000 ms: with payTime at 10000, a call at 12500 gives 2500 < 3000 and
        // is dropped, while a call at 13000 passes and sets payTime to 13000.
        if ((timeMillis - payTime) < 3000) {
            HTLog.e("频繁发起支付，拦截");
            return;
        }
        // payTime is updated before the request is sent, so even a failed request blocks another
        // attempt for 3 seconds.
        payTime = timeMillis;

        HTLog.e("发起渠支付  Pay");

        // Request fields are filled from the game's PayParams under the underscore-prefixed keys
        // sent in the POST body.
        HashMap<String, Object> map = new HashMap<>();
        map.put("_order", payParams.getBillNo());
        map.put("_money", payParams.getAmount_fen());
        map.put("_title", payParams.getProductName());
        map.put("_extData", payParams.getGameExtraInfo());
        // 以下为游戏中提交的角色信息
        if (mRoleInfo != null) {
            // Role fields are added only after setGameRoleInfo has stored a role; otherwise the
            // order is requested without them.
            map.put("_roleName", mRoleInfo.getRoleName());
            map.put("_roleLevel", mRoleInfo.getRoleLevel());
            map.put("_zoneID", mRoleInfo.getServerId());
            map.put("_zoneName", mRoleInfo.getServerName());
        }
        // _orderType is fixed before the subclass hook runs, so putPayParams can add to or
        // overwrite any of these entries.
        map.put("_orderType", "0");
        // 渠道支付前参数处理
        putPayParams(activity, map);

        HttpManager.getInstance().post("https://api.sdk-host.example/sdk/channelPayOrder.app", true, loading,
                map,new StringCallBack() {
                    @Override
                    public void onSucceed(String json, String timestamp) {
                        // Httputil.getJson parses the body; a null or empty object falls through
                        // to the busy-server toast at the end.
                        JSONObject dataJson = Httputil.getJson(json);
                        if (dataJson != null && dataJson.length() > 0) {
                            if (dataJson != null) {
                                int code = dataJson.optInt("code");
                                // Code 0 means success: only the first element of the data array
                                // is read, giving channelOrderId and an optional channelParam,
                                // which is replaced by an empty object when missing or empty so
                                // pay always receives a non-null object.
                                if (code == 0) {
                                    JSONArray array = dataJson.optJSONArray("data");
                                    JSONObject jsonData = array.optJSONObject(0);
                                    String billNo = jsonData.optString("channelOrderId");
                                    JSONObject channelParam = jsonData
                                            .optJSONObject("channelParam");
                                    if (channelParam == null || channelParam.length() <= 0) {
                                        channelParam = new JSONObject();
                                    }
                                    // 订单号返回为空,不走支付流程.
                                    if (TextUtils.isEmpty(billNo)) {
                                        HTLog.e("渠道支付请求完成: 订单异常: " + billNo);
                                        return;
                                    } else if (billNo.trim().equals("null")) {
                                        HTLog.e("渠道支付完成: 订单异常: " + billNo);
                                        return;
                                    } else if (billNo.trim().length() < 16) {
                                        HTLog.e("渠道支付完成: 订单号异常: " + billNo);
                                        return;
                                    } else if (lastBillNo.equals(billNo.trim())) {
                                        HTLog.e(
                                                "渠道支付完成: 当前订单号和上一次订单号相等。 订单号异常: "
                                                        + billNo);
                                        return;
                                    }
                                    // The trimmed id is recorded before pay and also replaces the
                                    // game's bill number in payParams, so pay sees the server
                                    // order id.
                                    lastBillNo = billNo.trim();

                                    payParams.setBillNo(billNo.trim());

                                    // The stored role is passed as is, so it is null when
                                    // setGameRoleInfo was never called.
                                    pay(activity, payParams, mRoleInfo, channelParam);
                                } else {
                                    // 订单请求异常显示提示框。
                                    String msg = dataJson.optString("msg");
                                    if (!TextUtils.isEmpty(msg)) {
                                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } else {
                            // 服务器有点忙
                            Toast.makeText(activity, "服务器有点忙,等下再试试吧。", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A network failure only logs and toasts; payTime stays set, so another
                    // attempt waits out the 3-second window.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        HTLog.e("渠道支付请求失败： " + e.toString());
                        Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                        });
    }

    /**
     * Calls the subclass login only while the manager reports no logged-in user; otherwise it logs
     * and does nothing.
     */
    public void channelLogin(Activity activity) {
        if (!(THTManager.getInstance().isLogin())) {
            login(activity);
        } else {
            HTLog.e("渠道已经登陆成功，需要退出SDK再拉起登录");
        }
    }

    public void channelInit(Activity activity, JSONObject params, HTSDKListener listener) {
        init(activity, params);
    }


    /**
     * 角色信息
     */
    private RoleInfo mRoleInfo;

    public RoleInfo getRoleInfo() {
        return mRoleInfo;
    }

    /**
     * 记录游戏角色数据
     */
    public void setGameRoleInfo(final Activity activity, RoleInfo param) {
        // Stored first, then forwarded; channelPay reads this stored copy for the role and zone
        // request fields.
        mRoleInfo = param;
        setRoleInfo(activity, param);

    }


    /**
     * Shared by all instances and compared against each new server order id to reject a repeat.
     */
    private static String lastBillNo = "";

    /**
     * Sends the channel user data from ChannelUserInfo.getMap to the server for verification. On
     * code 0 with a non-empty token, channelLoginResult lets the subclass post-process the user;
     * its result, or the original channelUserInfo when it returns null, supplies the name,
     * message, info and UID for the LoginInfo given to sdkLoginSuccess. A non-zero code or a
     * network failure calls channelLoginFailure, while an empty token only logs.
     */
    private void channelLoginDoPost(final Activity activity, final ChannelUserInfo channelUserInfo, final HTLoadingDialog loading) {
        HashMap<String, Object> map = channelUserInfo.getMap();
        HttpManager.getInstance().post("https://api.sdk-host.example/sdk/loginFromChannel", true, loading,
                map,new StringCallBack() {
                       @Override
                       public void onSucceed(String data, String timestamp) {// data服务器返回结果,timestamp:请求头里的时间戳。
                           JSONObject dataJson = Httputil.getJson(data);
                           if (dataJson != null && dataJson.length() > 0) {
                               if (dataJson != null) {
                                   int code = dataJson.optInt("code");
                                   if (code == 0) {
                                       // As in channelPay, only the first element of the data
                                       // array is read; the fields below default to empty strings
                                       // when absent.
                                       JSONArray array = dataJson.optJSONArray("data");
                                       JSONObject jsonData = array.optJSONObject(0);
                                       String token = jsonData.optString("token");
                                       String userId = jsonData.optString("userId");
                                       String account = jsonData.optString("account");
                                       String idNumber = jsonData.optString("idNumber");
                                       String userPayWay = jsonData.optString("payWay");
                                       String userLoginWay = jsonData.optString("loginWay");
                                       JSONObject channelParam = jsonData
                                               .optJSONObject("channelParam");
                                       // channelParam is never null when handed to
                                       // channelLoginResult.
                                       if (channelParam == null || channelParam.length() <= 0) {
                                           channelParam = new JSONObject();
                                       }

                                       // 用户Token返回为空,不回调登录成功.
                                       if (!TextUtils.isEmpty(token)) {
                                           // 渠道登录后处理
                                           ChannelUserInfo userInfoT = channelLoginResult(activity, channelUserInfo,
                                                   channelParam);

                                           // 获取监听的接口并调用现实监听方法
                                           HTUserListener callBack = THTManager.getInstance().getHTUserListener();

                                           // The subclass result replaces the channel's values as
                                           // a whole: the name, message, info and UID either all
                                           // come from userInfoT or all from channelUserInfo.
                                           if (userInfoT != null) {
                                               LoginInfo mLoginInfo = new LoginInfo(userId, userInfoT.getUserName(),
                                                       token, timestamp, userInfoT.getMsg(), userInfoT.getInfo());
                                               callBack.sdkLoginSuccess(activity, userLoginWay, mLoginInfo, account,
                                                       idNumber, userPayWay, userInfoT.getUID());
                                           } else {
                                               LoginInfo mLoginInfo = new LoginInfo(userId, channelUserInfo.getUserName(),
                                                       token, timestamp, channelUserInfo.getMsg(), channelUserInfo.getInfo());
                                               callBack.sdkLoginSuccess(activity, userLoginWay, mLoginInfo, account,
                                                       idNumber, userPayWay, channelUserInfo.getUID());
                                           }
                                       } else {
                                           HTLog.e("渠道登录请求完成: token=null");
                                       }
                                   } else {
                                       // The subclass is told about the failure before any server
                                       // message is toasted.
                                       channelLoginFailure(activity);
                                       // 请求异常显示提示框。
                                       String msg = dataJson.optString("msg");
                                       if (!TextUtils.isEmpty(msg)) {
                                           Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                       }
                                   }
                               }
                           } else {
                               // 服务器有点忙
                               Toast.makeText(activity, "服务器有点忙,等下再试试吧。", Toast.LENGTH_SHORT).show();
                           }

                       }

                       @Override
                       public void onFailure(Call call, IOException e) {
                           HTLog.e("渠道登录请求失败： " + e.toString());
                           channelLoginFailure(activity);
                           Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                       }
                   });
    }


    // 记录访问支付API时间
    private long payTime = 0;
    // 记录访问登录API时间
    private long loginTime = 0;

    /**
     * Reads the manager's init flag, not this class's isInitSuccess field.
     */
    public boolean htIsInit() {
        return THTManager.getInstance().isInitSuccess;
    }
    /**
     * Set only by htInitSuccess and never reset in this class, so each instance forwards init
     * success to the manager once.
     */
    private boolean isInitSuccess=false;

    public void htInitSuccess(String data) {
        // 判断是否已调用过初始化成功方法:如重复调用,则不做任何操作.
        if (isInitSuccess) {
            HTLog.e("渠道初始化InitListener==频繁通知");

            return;
        }
            isInitSuccess=true;
        // The data string reaches the manager unchanged together with INIT_SUCCESS.
        THTManager.getInstance().setInitResult(THTManager.INIT_SUCCESS, data); // 告知用户初始化成功
    }

    /**
     * Unlike success, failure has no guard: every call reaches the manager, and isInitSuccess is
     * left as it is.
     */
    public void htInitFail(String data) {
        THTManager.getInstance().setInitResult(THTManager.INIT_FAIL, data);
    }

    /**
     * Forwards the channel's pay result string to the game's SDK listener; dropped with a log when
     * no listener is registered.
     */
    public void htPayFinish(String prams) {
        HTSDKListener sdkListener = THTManager.getInstance().getHTSDKListener();
        if (sdkListener == null) {
            HTLog.e("HtsdkListener==null");
            return;
        }
        sdkListener.sdkPayFinish(prams);

    }

    /**
     * Same pattern for exit: a log and no call when the manager has no exit listener.
     */
    public void htExitSuccess(String msg) {
        HTExitListener exitListener = THTManager.getInstance().getExitListener();

        if (exitListener == null) {
            HTLog.e("ExitListener==null");
            return;
        }
        exitListener.sdkExitSuccess(msg);
    }


    /**
     * Lets the subclass report a channel-side logout to the game through the user listener.
     */
    public void htNotifyGameLogout() {
        HTUserListener userListener = THTManager.getInstance().getHTUserListener();
        if (userListener == null) {
            HTLog.e("LogoutListener==null");
            return;
        }
        userListener.sdkLogoutSuccess();

    }



    /**
     * Subclasses call this after the channel login succeeds. It needs a user listener, applies the
     * same 3-second throttle as channelPay using loginTime, shows a new loading dialog, and posts
     * channelLoginDoPost to the manager's Handler 1500 ms later with that dialog. Two
     * notifications 1 second apart therefore produce a single server request.
     */
    public void htLoginSuccess(final Activity activity, final ChannelUserInfo channelUserInfo) {

        // 获取监听的接口并调用现实监听方法
        final HTUserListener callBack = THTManager.getInstance().getHTUserListener();
        if (callBack == null) {
            HTLog.e("LoginListener==null");
            return;
        }
        long timeMillis = System.currentTimeMillis();
        if ((timeMillis - loginTime) < 3000) {
            HTLog.e("渠道登陆LoginListener==频繁通知");
            return;
        }
        loginTime = timeMillis;

        // getLoading(Activity) builds a new dialog on each call and returns null for a null
        // activity, hence the null check before show.
        final HTLoadingDialog loading = getLoading(activity);
        if (loading != null) {
            loading.show();
        }
        Handler handler = THTManager.getInstance().getHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelLoginDoPost(activity, channelUserInfo, loading);
            }
        }, 1500);

    }


    /**
     * Forwards a channel login cancel message straight to the user listener, with no throttling.
     */
    public void htLoginCancel(String msg){
        // 获取监听的接口并调用现实监听方法
        HTUserListener callBack = THTManager.getInstance().getHTUserListener();
        if (callBack == null) {
            HTLog.e("LoginListener==null");
            return;
        }
        callBack.sdkLoginCancel(msg);
    }

    public boolean htIsLogin(){
        return THTManager.getInstance().isLogin();
    }

    /**
     * 渠道验证处理
     */
    public abstract ChannelUserInfo channelLoginResult(Activity activity, ChannelUserInfo channelUserInfo,
                                                 JSONObject channelParam);

    /**
     * Called when server verification fails, from either a non-zero code or a network error.
     */
    public abstract void channelLoginFailure(Activity activity);

    private HTLoadingDialog getLoading(Activity activity) {
        return activity == null ? null : new HTLoadingDialog(activity);
    }


    /**
     * Subclasses receive Activity lifecycle events through these hooks; nothing in this class
     * calls them.
     */
    public abstract void onCreate(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}

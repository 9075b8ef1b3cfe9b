package sellalia.sdk.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTBaseFragment;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTUtil;
import sellalia.sdk.view.HTLoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5支付页面
 */
@SuppressLint("ResourceAsColor")
public class HTPayFragment extends HTBaseFragment {
    private WebView webView;
    private String mPayType;
    private String mCpOrder;
    private String mServerID;
    private String mServerName;
    private String mRoleName;
    private String mRoleLevel;
    private String mAmount;
    private String mTitle;
    private String mExtraInfo;

    // encoded strings, decoded with HTUtil.unicode2String where used
    private static final String ap1 = "//u61//u6c//u69//u70//u61//u79//u73//u3a";
    private static final String ap2 = "//u61//u6c//u69//u70//u61//u79";
    private static final String ap3 = "//u68//u74//u74//u70//u73//u3a//u2f//u2f//u64//u2e//u61//u6c//u69//u70//u61//u79//u2e//u63//u6f//u6d";
    private static final String ap4 = "//u672a//u68c0//u6d4b//u5230//u652f//u4ed8//u5b9d//u5ba2//u6237//u7aef//uff0c//u8bf7//u5b89//u88c5//u540e//u91cd//u8bd5//u3002";
    private static final String at1 = "//u61//u6e//u64//u72//u6f//u69//u64//u2e//u69//u6e//u74//u65//u6e//u74//u2e//u61//u63//u74//u69//u6f//u6e//u2e//u56//u49//u45//u57";
    private static final String htul = "//u68//u74//u74//u70//u3a//u2f//u2f//u68//u75//u61//u74//u69//u61//u6e//u68//u75//u79//u75//u2e//u63//u6f//u6d";
    private static final String in = "//u7acb//u5373//u5b89//u88c5";

    private static final String wp1 = "//u77//u65//u69//u78//u69//u6e//u3a//u2f//u2f//u77//u61//u70//u2f//u70//u61//u79";
    private static final String wp2 = "//u6253//u5f00//u5fae//u4fe1//u5931//u8d25//u3002";
    private static final String wp3 = "//u65e0//u6cd5//u6253//u5f00//u5fae//u4fe1//uff0c//u8bf7//u68c0//u67e5//u662f//u5426//u5df2//u7ecf//u5b89//u88c5//u5fae//u4fe1//u3002";

    @Override
    public void onCreateView(View rootView) {
        // Cast assumes this fragment is only hosted by HTPayActivity; any other host throws
        // ClassCastException here.
        final HTPayActivity activity = (HTPayActivity) getActivity();

        View ht_pay_exit = rootView.findViewById(HTUtil.findId(activity, "ht_pay_exit", "id"));

        ht_pay_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.payFinish();
            }
        });

        webView = (WebView) rootView.findViewById(HTUtil.findId(activity, "ht_pay_webview", "id"));

        View ht_pay_title = rootView.findViewById(HTUtil.findId(activity, "ht_pay_title", "id"));
        TextView ht_pay_titleTextView = (TextView) rootView.findViewById(HTUtil.findId(activity, "ht_pay_title_tv", "id"));
        // Falls back to the app label only when the SDK info has no name, so a configured name
        // always wins.
        if (TextUtils.isEmpty(THTManager.getInstance().getSDKInfo().appName)) {
            SDKInfo.appName = HTUtil.getAppName(activity);
        }
        ht_pay_titleTextView.setText(SDKInfo.appName);
        WebSettings settings = webView.getSettings();
        // No cache, so each open fetches the pay page fresh rather than replaying an earlier order
        // page.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The page reads order data through the nativeObject bridge, which needs JavaScript
        // enabled.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(false);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Software layer, so the transparent background set above is drawn in software rather than
        // by the GPU.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to the SDK log with line and source, as the only trace
                // of script errors in the page.
                HTLog.e(consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // Exposed as "nativeObject"; the page script must use this exact name to call getPayData
        // and closePage.
        webView.addJavascriptInterface(new HTJavaScript(), "nativeObject");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ((url.startsWith(HTUtil.unicode2String(ap1))) || (url.startsWith(HTUtil.unicode2String(ap2)))) {
                    // Hands the URL to another app via an intent; if no activity can take it, the
                    // catch shows a dialog whose positive button opens the ap3 address.
                    try {
                        startActivity(new Intent(HTUtil.unicode2String(at1),
                                Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(activity)
                                .setMessage(HTUtil.unicode2String(ap4))
                                .setPositiveButton(HTUtil.unicode2String(in),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                startActivity(new Intent(
                                                        HTUtil.unicode2String(at1), Uri
                                                        .parse(HTUtil.unicode2String(ap3))));
                                            }
                                        }).setNegativeButton("取消", null).show();
                    }
                } else if (url.startsWith(HTUtil.unicode2String(wp1))) {
                    // The install check runs first, so a missing app gives the wp3 toast; the
                    // catch covers an installed app that still refuses the intent.
                    boolean isWxInstall = HTUtil.isWxInstall(activity);
                    if (isWxInstall) {
                        try {
                            startActivity(new Intent(HTUtil.unicode2String(at1), Uri
                                    .parse(url)));
                        } catch (Exception e) {
                            Toast.makeText(activity, HTUtil.unicode2String(wp2), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(activity, HTUtil.unicode2String(wp3), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Only for pay type "wx" (underscores stripped) is the page reloaded with an
                    // extra header whose name is the underscore-stripped key and whose value is
                    // decoded from htul.
                    if ("w_x".replaceAll("_", "").equals(mPayType)) {
                        HashMap<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("R_e_f__er_e_r".replaceAll("_", ""), HTUtil.unicode2String(htul));
                        view.loadUrl(url, extraHeaders);
                    } else {
                        view.loadUrl(url);
                    }

                }
                // True for every branch, including the loadUrl ones, since those already started
                // the load themselves.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so the page does not show.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading dialog is owned by the activity; it is dismissed on every finished
                // page, and a null dialog is skipped.
                HTLoadingDialog loading = ((HTPayActivity) getActivity()).getLoading();
                if (loading != null) {
                    loading.dismiss();
                }

                super.onPageFinished(view, url);
            }
        });

        // Arguments must be read before the first load, since getPayData returns these fields when
        // the page asks for them. A null bundle leaves every field null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPayType = bundle.getString("payType");
            // "zfb" and "wx" are built by stripping underscores; the same literals are passed to
            // switchFragment by HTPayOptionFragment. Any other pay type keeps the layout's title
            // color.
            String p1 = "z_f_b".replace("_", "");
            String p2 = "w_x".replace("_", "");
            if (p1.equals(mPayType)) {
                ht_pay_title.setBackgroundColor(Color.parseColor("#00AAEE"));
            } else if (p2.equals(mPayType)) {
                ht_pay_title.setBackgroundColor(Color.parseColor("#00B700"));
            }
            mCpOrder = bundle.getString("cpOrder");
            mServerID = bundle.getString("serverId");
            mServerName = bundle.getString("serverName");
            mRoleName = bundle.getString("roleName");
            mRoleLevel = bundle.getString("roleLevel");
            mAmount = bundle.getString("amount");
            mTitle = bundle.getString("title");
            mExtraInfo = bundle.getString("extraInfo");
        }
        // The pay URL comes from SDK info; HTPayOptionFragment only opens this page when that URL
        // is non-blank.
        webView.loadUrl(THTManager.getInstance().getSDKInfo().p_a_yU_r_l);
    }

    @Override
    public void onDestroy() {
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.destroy();
        super.onDestroy();
    }

    class HTJavaScript {

        /**
         * 获取订单数据
         */
        @JavascriptInterface
        public String getPayData() {
            JSONObject jsonObject = new JSONObject();
            try {
                // Result is unused; the values below are read from static SDKInfo fields.
                THTManager.getInstance().getSDKInfo();
                jsonObject.put("payType", ""); // overwritten by the next line
                jsonObject.put("payType", mPayType);
                jsonObject.put("gameId", SDKInfo.gameID);
                jsonObject.put("channelId", SDKInfo.channelID);
                jsonObject.put("cpOrder", mCpOrder);
                jsonObject.put("serverId", mServerID);
                jsonObject.put("serverName", mServerName);
                jsonObject.put("roleName", mRoleName);
                jsonObject.put("roleLevel", mRoleLevel);
                jsonObject.put("money", mAmount);
                jsonObject.put("appId", SDKInfo.htAppId);
                jsonObject.put("userId", SDKInfo.userId);
                jsonObject.put("title", mTitle); // 订单标题
                jsonObject.put("extraInfo", mExtraInfo); // 额外信息
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        /**
         * 支付状态回调，不做处理
         */
        @JavascriptInterface
        public void setPayState(String payState) {
        }

        /**
         * 关闭页面
         */
        @JavascriptInterface
        public void closePage() {
            // getActivity() is null once the fragment is detached, so a late call from the page
            // would throw here.
            HTPayActivity activity = (HTPayActivity) getActivity();
            activity.payFinish();
        }

    }

    @Override
    public String getlayoutName() {
        return "ht_pay_fragment_layout";
    }
}

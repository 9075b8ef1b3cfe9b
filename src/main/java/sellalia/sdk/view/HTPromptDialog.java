/*
 * Shows a web page from a given address in a dialog and gives its scripts a bridge to the SDK.
 * Links with the same scheme, host and port as the starting address open inside the WebView, and
 * all others go to an external ACTION_VIEW intent. Through the "newsObject" interface, scripts can
 * read the user and app fields from SDKInfo as JSON, show a toast, close the dialog, or relaunch
 * the app and end the process.
 */
package sellalia.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTBaseDialog;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class HTPromptDialog extends HTBaseDialog {
    private Activity mContext;
    private WebView webView;
    /**
     * The starting address. isSameOrigin compares every navigation against it.
     */
    private String url = "";

    public HTPromptDialog(Activity activity, String url) {
        super(activity, android.R.style.Theme_Dialog);
        if (activity != null) {
            mContext = activity;
            this.url = url;
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            Window window = getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);

            View view = LayoutInflater.from(mContext).inflate(HTUtil.findId(mContext, "ht_prompt_dialog", "layout"), null);
            setContentView(view);

            webView = (WebView) view.findViewById(HTUtil.findId(mContext, "ht_prompt_web", "id"));
            WebSettings settings = webView.getSettings();
            // Every load goes to the network, so the page never comes from the WebView cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);

            settings.setDefaultTextEncodingName("UTF-8");
            settings.setDomStorageEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setBlockNetworkImage(false);

            webView.requestFocus(View.FOCUS_DOWN);

            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


            settings.setJavaScriptCanOpenWindowsAutomatically(true);


            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                    super.onProgressChanged(view, newProgress);
                }


                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Page console output is sent to the SDK error log together with the source
                    // file and line from the script.
                    HTLog.e(consoleMessage.message() + " -- From line "+consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                    return super.onConsoleMessage(consoleMessage);
                }
            });
            // The bridge is added before the first load, so the first page can already call
            // newsObject.
            webView.addJavascriptInterface(new HTNewsJavaScript(this), "newsObject");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                    if (isSameOrigin(url)) {
                        wv.loadUrl(url);
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            HTLog.e("无法打开链接： " + e.toString());
                        }
                    }
                    return true;
                }

            });

            webView.loadUrl(url.trim());
        }
    }

    /**
     * Scheme and host are compared ignoring case, and the port must match exactly. Two addresses
     * without explicit ports both give -1 and match, but http and https never match. A null start
     * or target gives false.
     */
    private boolean isSameOrigin(String target) {
        if (url == null || target == null) {
            return false;
        }
        Uri base = Uri.parse(url.trim());
        Uri other = Uri.parse(target.trim());
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(other.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(other.getHost())
                && base.getPort() == other.getPort();
    }

    /**
     * Its public methods are called from page scripts. Those calls arrive off the UI thread, so
     * the methods that touch UI post their work to it.
     */
    class HTNewsJavaScript {
        HTPromptDialog mDialog;

        public HTNewsJavaScript(HTPromptDialog promptDialog) {
            mDialog = promptDialog;
        }

        /**
         * Builds the JSON on the calling thread. A JSONException is printed, and whatever fields
         * were added before it are still returned.
         */
        @JavascriptInterface
        public String getUserData() {
            JSONObject jo = new JSONObject();
            try {
                THTManager.getInstance().getSDKInfo();
                jo.put("userId", SDKInfo.userId);
                jo.put("gameId", SDKInfo.gameID);
                jo.put("channelId", SDKInfo.channelID);
                jo.put("appId", SDKInfo.htAppId);
                jo.put("token", SDKInfo.token);
                jo.put("versionCode", SDKInfo.versionCode);
                jo.put("clientId", SDKInfo.imei);
                jo.put("packName", SDKInfo.packName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo.toString();
        }

        /**
         * Starts the launch activity with CLEAR_TOP, then ends the whole process with
         * System.exit(0).
         */
        @JavascriptInterface
        public void restart() {
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                    System.exit(0);
                }
            });
        }

        /**
         * Posts to the UI thread, because a toast from the script thread would not show there.
         */
        @JavascriptInterface
        public void toast(final String msg) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Dismissing on the UI thread closes the dialog that owns this bridge.
         */
        @JavascriptInterface
        public void closePage() {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            });
        }
    }
}

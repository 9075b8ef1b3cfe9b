/*
 * Routes the links a WebView tries to open. For tenpay pages, it downloads a regex from a server,
 * uses it to find a pay link in the page, and opens that link in another app with an ACTION_VIEW
 * intent. Links of the wfs pay scheme and any link starting with "abb" also go to another app, and
 * every other link loads in the same WebView. After each page it writes cookies to storage, and on
 * a load error it blanks the page and shows a retry layout taken from the WebView's parent.
 */
package com.cybefen.rxhj.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpHeaders
import com.sh.shwebview.R
import com.sh.shwebview.utils.showToast
import java.util.regex.Pattern

class AppWebViewClient(private val context:Context,private val headers: HashMap<String, String>?):WebViewClient() {
    companion object {
        private val TAG = AppWebViewClient::class.java.simpleName
        /**
         * The body of this page is used directly as the regex pattern for scanning the tenpay
         * page.
         */
        private const val REGEX_URL = "https://api.game-portal.example/Android/wfs_reg.html"
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

        if (url.startsWith("https://wx.tenpay.com")||url.startsWith("http://wx.tenpay.com")) {

            // Fetch the regex used to extract the WeChat pay URL from the tenpay page, in the background:
            // the UI thread never waits on the network, and a failed fetch ends the link quietly
            OkGo.get<String>(REGEX_URL).execute(object : StringCallback() {

                override fun onSuccess(regexResponse: com.lzy.okgo.model.Response<String>?) {
                    val regex: String? = regexResponse?.body()
                    println("-------regex response:$regex")

                    // The tenpay page is requested only after the regex has arrived, so both are
                    // in hand when matching; the request sends a fixed Referer plus the caller's
                    // headers.
                    OkGo.get<String>(url)
                            .headers("Referer", "https://pt.game-portal.example/mobile.php/?s=Game/open_game/game_id/")
                            .headers(hashHeadersToHttpHeaders(headers))
                            .execute(object : StringCallback() {

                                override fun onSuccess(pageResponse: com.lzy.okgo.model.Response<String>?) {
                                    val htmlRespone = pageResponse?.body()
                                    // If either body is null, nothing opens; a pattern that does
                                    // not compile makes Pattern.compile throw inside this
                                    // callback.
                                    if (htmlRespone != null && regex != null) {
                                        val pt = Pattern.compile(regex)
                                        val match = pt.matcher(htmlRespone)
                                        // Only the first match is used: with two pay links in the
                                        // page, the break stops after opening the first.
                                        while (match.find()) {
                                            val wxUrl = match.group()
                                            Log.i(TAG, "wx url is $wxUrl")
                                            startWxByUrl(wxUrl)
                                            break
                                        }
                                    }
                                }
                            })
                }
            })

        } else if (url.startsWith("wfs://wap/pay?")) {
            startWxByUrl(url)
        } else if (url.startsWith("abbs:")||url.startsWith("abb")) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
            }
        } else {
            view.loadUrl(url)
        }
        // Returning true for every URL stops the WebView from loading anything by itself; ordinary
        // links load only through the explicit loadUrl above, and tenpay links never load in the
        // WebView.
        return true
    }

    override fun onPageFinished(view: WebView, url: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val endCookie = cookieManager.getCookie(url)
        Log.i(TAG, "onPageFinished: endCookie : $endCookie")
        // Below API 21, cookies reach storage through CookieSyncManager; from API 21 on,
        // CookieManager.flush writes them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync()
        } else {
            CookieManager.getInstance().flush()
        }
        super.onPageFinished(view, url)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Every certificate error cancels the load.
        handler.cancel()
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // The blank page replaces whatever the WebView would show for the error; the errorLayout
        // must be findable from the WebView's parent, or the null result throws on the next line.
        view.loadUrl("about:blank")
        val errorView = (view.parent as View).findViewById<View>(R.id.errorLayout)
        val retry = errorView.findViewById<View>(R.id.retry)
        errorView.visibility = View.VISIBLE
        // Retry reloads the original failing URL, not the blank page, and hides the error layout
        // again.
        retry.setOnClickListener {
            view.loadUrl(failingUrl)
            errorView.visibility = View.GONE
        }
    }


    /**
     * Opens the given URL in an external app (WeChat pay).
     * @param wxUrl
     */
    private fun startWxByUrl(wxUrl: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(wxUrl)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Only a missing handler app is caught and reported with a toast; any other exception
            // from startActivity propagates.
            context.showToast("\u672a\u5b89\u88c5\u5fae\u4fe1")
        }

    }

    private fun hashHeadersToHttpHeaders(hashMap: HashMap<String, String>?):HttpHeaders{
        val httpHeaders= HttpHeaders()

        // A null map gives empty HttpHeaders, so the tenpay request then carries only the Referer.
        hashMap?.forEach { (k, v) -> httpHeaders.put(k,v) }

        return httpHeaders
    }
}

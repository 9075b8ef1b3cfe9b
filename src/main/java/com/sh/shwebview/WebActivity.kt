/*
 * Shows the game page named by readConfig in a full-screen WebView. The steps run in order: set
 * the layout, hide the navigation bar, then read the config. If there is no config, a toast is
 * shown and the activity stays open with nothing loaded.
 */
package com.sh.shwebview

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import com.cybefen.rxhj.webview.AppWebViewClient
import com.sh.shwebview.utils.hideSystemNavigationBar
import com.sh.shwebview.utils.readConfig
import com.sh.shwebview.utils.showToast

/**
 * The web-game shell: the game page that assets/config.json names, full screen in a WebView.
 */
class WebActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        hideSystemNavigationBar(window)
        val config = readConfig()
        if (config == null) {
            showToast("游戏配置缺失")
            return
        }
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Set before loadUrl so the events of the first load already reach this client.
        webView.webViewClient = AppWebViewClient(this, null)
        webView.loadUrl(config.gameUrl)
    }
}

/*
 * Runs WebActivity under Robolectric from its launcher intent and checks the shell through the
 * WebView's shadow and the AppWebViewClient it installed. One test covers the first load, the
 * hidden navigation bar and the debug login field. A second sends links through
 * shouldOverrideUrlLoading, with the server both down and up, and checks that an SSL error
 * cancels. A third checks the error page and its retry. Each test starts with the server settings
 * reset to "{}".
 */
package com.sh.shwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.cybefen.rxhj.webview.AppWebViewClient;
import com.lzy.okgo.OkGo;
import com.sh.shwebview.utils.DebugUtilsKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import sellalia.TestApp;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
    /**
     * Expected to equal the gameUrl of the packaged config, since the first assertion compares the
     * first load against it.
     */
    private static final String GAME = "https://api.game-portal.example/game/index.html";

    private WebActivity shell;
    private WebView page;
    private AppWebViewClient client;

    @Before
    public void startTheShellFromItsLauncherEntry() throws Exception {
        TestApp.serverSettings("{}");
        // setup() drives create, start and resume, so the page load has already been issued when
        // each test begins.
        shell = Robolectric.buildActivity(WebActivity.class, TestApp.launcherEntry(WebActivity.class)).setup().get();
        page = shell.findViewById(R.id.webView);
        // The cast holds because WebActivity installs an AppWebViewClient before it loads the
        // page.
        client = (AppWebViewClient) shadowOf(page).getWebViewClient();
    }

    @Test
    public void opensTheConfiguredGamePageFullScreen() {
        assertEquals(GAME, shadowOf(page).getLastLoadedUrl());
        // Reads the hide-navigation bit from the decor view's system UI flags; FLAG_FULLSCREEN is
        // only printed below, never asserted.
        boolean navigationHidden = (shell.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
        assertTrue(navigationHidden);
        System.out.println("WebActivity opened " + shadowOf(page).getLastLoadedUrl() + " full screen (navigation hidden: "
                + navigationHidden + ", window flags full screen: "
                + ((shell.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) + ")");

        DebugUtilsKt.setDebuLoginInfo(shell, "uid=1001");
        ViewGroup content = shell.findViewById(android.R.id.content);
        // The debug field is expected to be the last child added to the content view.
        EditText info = (EditText) content.getChildAt(content.getChildCount() - 1);
        assertEquals("uid=1001", info.getText().toString());
    }

    @Test
    public void payAndAppLinksGoToAndroidAndOtherLinksLoadInPlace() throws Exception {
        // With the "down" setting the pay page fetch must fail. The finally block restores "{}"
        // even if the wait throws, so the later steps reach a working server.
        TestApp.serverSettings("{\"down\":1}");
        try {
            client.shouldOverrideUrlLoading(page, "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx41");
            // Waits on OkGo's dispatcher until no call is running, which means the failed fetch
            // has ended.
            TestApp.until("the failed fetch", () -> OkGo.getClient().dispatcher().runningCallsCount() == 0);
        } finally {
            TestApp.serverSettings("{}");
        }
        assertNull("the server is down: nothing opens", shadowOf(shell).peekNextStartedActivity());

        client.shouldOverrideUrlLoading(page, "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx42");
        TestApp.until("the pay link found in the tenpay page", () -> shadowOf(shell).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent; the pay link must keep prepay_id wx42 from
        // the page address.
        assertTrue(shadowOf(shell).getNextStartedActivity().getDataString().startsWith("wfs://wap/pay?prepay_id=wx42&noncestr="));

        // Custom-scheme links leave as ACTION_VIEW intents carrying the link unchanged, one intent
        // per link.
        for (String link : new String[] {"wfs://wap/pay?prepay_id=wx43", "abbs://pay?order=1"}) {
            client.shouldOverrideUrlLoading(page, link);
            Intent opened = shadowOf(shell).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link, opened.getDataString());
        }

        // An ordinary https link is loaded in the WebView itself.
        client.shouldOverrideUrlLoading(page, "https://api.game-portal.example/game/level2.html");
        assertEquals("https://api.game-portal.example/game/level2.html", shadowOf(page).getLastLoadedUrl());

        // A one-slot array lets the anonymous handler record that cancel was called.
        boolean[] cancelled = {false};
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(shell.getAssets().open("ht.crt"));
        // An untrusted-certificate error for the game address, built from the bundled ht.crt, must
        // end in cancel.
        client.onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, certificate, GAME));
        assertTrue(cancelled[0]);
    }

    @Test
    public void aLoadErrorShowsTheErrorPageAndRetryReloads() {
        View errorLayout = shell.findViewById(R.id.errorLayout);
        // A refused connection must show the error layout and replace the page with about:blank.
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", GAME);
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());

        // Retry must hide the layout and load the game address again.
        shell.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, errorLayout.getVisibility());
        assertEquals(GAME, shadowOf(page).getLastLoadedUrl());
    }
}

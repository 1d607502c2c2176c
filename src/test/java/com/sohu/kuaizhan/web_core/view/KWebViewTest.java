/*
 * Robolectric tests for the KWebView inside a ClubActivity opened on the club home. setUp starts
 * SiteServer, builds the activity and takes the platform WebView, its shadow and the WebViewClient
 * installed on it. Each test then calls the client or chrome client directly, as an engine would,
 * and checks the screen's views, the server's request log or response bodies. load chains those
 * calls: override check, then interception, then a real fetch.
 */
package com.sohu.kuaizhan.web_core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sohu.kuaizhan.web_core.api.JsBridge;
import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.SiteServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's WebView loads nothing: the tests play the engine on the system WebView that X5
 * falls back to (getView()), through the clients setPageClient installed there.
 */
@RunWith(RobolectricTestRunner.class)
public class KWebViewTest {

    /**
     * Every URL the tests load is built on this base, which is where the server started in setUp
     * receives requests.
     */
    private static final String HOME = "https://localhost:18986";
    private SiteServer mServer;
    private Activity mActivity;
    private android.webkit.WebView mView;
    private ShadowWebView mShadow;
    private WebViewClient mClient;

    @Before
    public void setUp() {
        mServer = SiteServer.start();
        Intent intent = new Intent().putExtra("url", HOME + "/club/v1/home");
        mActivity = Robolectric.buildActivity(ClubActivity.class, intent).setup().get();
        // The cast relies on getView returning a platform WebView here; its shadow exposes the
        // clients and JavaScript interfaces the app registered.
        mView = (android.webkit.WebView) ((KWebView) mActivity.findViewById(R.id.webview)).getView();
        mShadow = shadowOf(mView);
        mClient = mShadow.getWebViewClient();
    }

    @Test
    public void overriddenUrlNeverReachesNetwork() throws Exception {
        // A /page/ URL is taken over by the client, so load returns null and the server must never
        // log it. A /club/ URL is left to the engine and must be fetched, with its path appearing
        // in the body.
        assertNull(load(HOME + "/page/news"));
        assertTrue(load(HOME + "/club/topic").contains("/club/topic"));
        assertFalse(mServer.requests().contains("GET /page/news"));
        assertTrue(mServer.requests().contains("GET /club/topic"));
    }

    @Test
    public void titleAndProgressReachPageClient() {
        mShadow.getWebChromeClient().onReceivedTitle(mView, "Topics");
        // 50 is a partial load, yet the placeholder is expected hidden once the main looper has
        // run a second of posted work.
        mShadow.getWebChromeClient().onProgressChanged(mView, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Topics", text(R.id.tv_comm_name));
        assertEquals(View.GONE, mActivity.findViewById(R.id.placeholder).getVisibility());
    }

    @Test
    public void bundledSdkServedForRemoteSdk() {
        // Intercepting the remote SDK script must return the app's bundled copy, recognised by a
        // marker string it contains.
        String sdk = read(mClient.shouldInterceptRequest(mView,
                "https://kzcdn.itc.cn/res/mobile/js/lib/kzjssdk.js").getData());
        assertTrue(sdk.contains("SOHUZ.api"));
    }

    @Test
    public void pageCallReachesSetCommNav() {
        JsBridge bridge = (JsBridge) mShadow.getJavascriptInterface(JsBridge.NAME);
        // Arguments travel as one JSON array string. The second element is the title expected in
        // tv_comm_name; after the main looper runs the posted UI work, the back arrow must also be
        // visible.
        bridge.call("setCommNav", "[2,\"Forum\",\"onSearch\",null]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Forum", text(R.id.tv_comm_name));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.iv_back_arrow).getVisibility());
    }

    @Test
    public void keptPageServedAgain() throws Exception {
        String url = HOME + "/club/kept.html";
        // The page becomes servable only some time after addHtml, so the loop polls the
        // interceptor up to 50 times at 100 ms, about five seconds. If it never answers, kept
        // stays null and the read throws.
        ResourceProxy.getInstance().addHtml(url);
        WebResourceResponse kept = null;
        for (int i = 0; i < 50 && kept == null; i++) {
            Thread.sleep(100);
            kept = mClient.shouldInterceptRequest(mView, url);
        }
        assertTrue(read(kept.getData()).contains("/club/kept.html"));
    }

    // the engine: a URL the client leaves is answered by the interceptor or else fetched
    private String load(String url) throws Exception {
        // true means the app handled the URL itself, so an engine would load nothing.
        if (mClient.shouldOverrideUrlLoading(mView, url)) {
            return null;
        }
        WebResourceResponse response = mClient.shouldInterceptRequest(mView, url);
        // Without an intercepted response the URL is fetched for real with OkHttp, which is how
        // the request reaches the server's log.
        return response != null ? read(response.getData()) : new OkHttpClient().newCall(
                new Request.Builder().url(url).build()).execute().body().string();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream makes next() throw.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}

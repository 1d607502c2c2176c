package com.sohu.kuaizhan.wrapper;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sohu.kuaizhan.web_core.view.KWebView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: plays the web engine and the main loop around the app's own classes. */
public final class Host {

    public static final String HOME = "https://localhost:18986";

    private Host() {
    }

    /** Runs the main loop until the condition holds: network answers arrive from worker threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met;
        for (int i = 0; !(met = condition.getAsBoolean()) && i < 400; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(met);
    }

    public static ShadowWebView web(KWebView webView) {
        return shadowOf((WebView) webView.getView());
    }

    /** A link tapped in the page: true when the app takes it over. */
    public static boolean tap(KWebView webView, String url) {
        return web(webView).getWebViewClient().shouldOverrideUrlLoading((WebView) webView.getView(), url);
    }

    /** The page finished loading and its SDK answered page_info() with the given JSON. */
    public static void finished(KWebView webView, String url, String pageInfo) {
        web(webView).getWebViewClient().onPageFinished((WebView) webView.getView(), url);
        web(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(pageInfo);
    }

    /** The screen last started, passing over the main screens' permission requests. */
    public static Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Screens of earlier tests stay subscribed to the shared bus: start each test on a new one. */
    public static void newEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
}

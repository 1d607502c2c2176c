/*
 * Robolectric tests for the main screen through BottomBarActivity. They check that it loads the
 * site home with a cookie from preferences and routes ad and target URL extras. They also cover
 * back presses, push URLs (opened in place while shown, by starting a new screen once stopped) and
 * the selected menu item of a loaded page. Host helpers play the web engine and the main looper.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.app.Dialog;
import android.content.Intent;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;
import com.sohu.kuaizhan.wrapper.push.event.SendPushUrlEvent;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.SiteServer;

import static com.sohu.kuaizhan.wrapper.Host.HOME;
import static com.sohu.kuaizhan.wrapper.Host.await;
import static com.sohu.kuaizhan.wrapper.Host.finished;
import static com.sohu.kuaizhan.wrapper.Host.nextStarted;
import static com.sohu.kuaizhan.wrapper.Host.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseMainActivityTest {

    @Test
    public void loadsHomeWithStoredCookie() {
        // The value saved under the "cookie" key is expected in the web cookie store for the home
        // URL once the activity is set up.
        SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "cookie", "kz_session=s1");
        BottomBarActivity activity = Robolectric.setupActivity(BottomBarActivity.class);
        assertEquals(HOME, activity.getWebView().getUrl());
        assertTrue(com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(HOME).contains("kz_session=s1"));
    }

    @Test
    public void routesAdAndTargetUrls() {
        // An ad URL on the club path must open ClubActivity, and one on another host
        // OtherActivity. A target URL under /page/ starts nothing and is loaded in place.
        assertEquals(ClubActivity.class.getName(), startWith("ad_url", HOME + "/club/v1/home").getComponent().getClassName());
        assertEquals(OtherActivity.class.getName(), startWith("ad_url", "https://other.example/a").getComponent().getClassName());
        assertNull(startWith("INTENT_KEY_TARGET_URL", HOME + "/page/news"));
    }

    private static Intent startWith(String key, String url) {
        BottomBarActivity activity = Robolectric.buildActivity(BottomBarActivity.class,
                new Intent().putExtra(key, url)).setup().get();
        Intent started = nextStarted();
        // When another screen is started the web view stays at home; when none is, it must show
        // the passed URL itself.
        assertEquals(started == null ? url : HOME, activity.getWebView().getUrl());
        return started;
    }

    @Test
    public void backKeyGoesBackOnceOrAsksBeforeLeavingHome() {
        BottomBarActivity activity = Robolectric.setupActivity(BottomBarActivity.class);
        KWebView webView = activity.getWebView();
        // A page on another host, with canGoBack forced true and page_info reporting isIndex
        // false, must make back navigate the web view once without finishing.
        webView.loadUrl("https://other.example/jump-to/a");
        web(webView).setCanGoBack(true);
        finished(webView, webView.getUrl(), "{\"isIndex\":false}");
        activity.onBackPressed();
        assertEquals(1, web(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // At home, back must neither navigate nor finish; a confirmation dialog is shown instead,
        // and the goBack count stays at one.
        webView.loadUrl(HOME);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(1, web(webView).getGoBackInvocations());
    }

    @Test
    public void pushUrlIsAcknowledgedAndOpened() throws Exception {
        SiteServer server = SiteServer.start();
        // A new bus keeps stopped screens from earlier tests from reacting to these posts.
        com.sohu.kuaizhan.wrapper.Host.newEventBus();
        ActivityController<BottomBarActivity> controller = Robolectric.buildActivity(BottomBarActivity.class).setup();
        // While the screen is shown, a push URL loads in its existing web view.
        EventBus.getDefault().post(new SendPushUrlEvent(HOME + "/page/events", "push-1"));
        assertEquals(HOME + "/page/events", controller.get().getWebView().getUrl());

        // Once stopped, the same event must start a new BottomBarActivity carrying the URL as
        // INTENT_KEY_TARGET_URL.
        controller.pause().stop();
        EventBus.getDefault().post(new SendPushUrlEvent(HOME + "/page/about", "push-2"));
        Intent intent = nextStarted();
        assertEquals(BottomBarActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(HOME + "/page/about", intent.getStringExtra("INTENT_KEY_TARGET_URL"));
        // Both pushes must be acknowledged to the server by their ids; the answers arrive off the
        // main thread, so await polls.
        await(() -> server.acks().contains("push-1") && server.acks().contains("push-2"));
    }

    @Test
    public void loadedPageSelectsItsMenuItem() {
        BottomBarActivity activity = Robolectric.setupActivity(BottomBarActivity.class);
        // Finishing on /page/news/ must select the menu item at index 1 and leave every other item
        // unselected.
        finished(activity.getWebView(), HOME + "/page/news/", "{\"isIndex\":false}");
        List<MenuItem> items = ConfigManager.getInstance().mNavInfo.data.navaDataDetail.menuItemList;
        for (int i = 0; i < items.size(); i++) {
            assertEquals(i == 1, items.get(i).selected);
        }
    }
}

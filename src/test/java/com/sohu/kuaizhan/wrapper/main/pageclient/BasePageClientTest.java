/*
 * Tests how the page client of BottomBarActivity's web view routes tapped URLs to ClubActivity,
 * OtherActivity, the player or live screens, and to login and logout. setUp starts SiteServer,
 * opens the activity, and calls nextStarted once to drop any intent started during setup, so each
 * test reads only intents its own taps start. Several flows talk to the server, so their results
 * are polled with await.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.content.Intent;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.main.activity.OtherActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;

import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.live.activity.LiveEnterActivity;
import lib.kuaizhan.sohu.com.livemodule.live.activity.PlayerActivity;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SiteServer;

import static com.sohu.kuaizhan.wrapper.Host.HOME;
import static com.sohu.kuaizhan.wrapper.Host.await;
import static com.sohu.kuaizhan.wrapper.Host.nextStarted;
import static com.sohu.kuaizhan.wrapper.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BasePageClientTest {

    private SiteServer mServer;
    private BottomBarActivity mActivity;
    private KWebView mWebView;

    @Before
    public void setUp() {
        mServer = SiteServer.start();
        mActivity = Robolectric.setupActivity(BottomBarActivity.class);
        mWebView = mActivity.getWebView();
        nextStarted();
    }

    /**
     * Reduces the next started intent to its class name, a space and its url extra, or returns
     * null if nothing started; an intent with no url extra ends in the text null.
     */
    private static String started() {
        Intent intent = nextStarted();
        return intent == null ? null : intent.getComponent().getClassName() + " " + intent.getStringExtra("url");
    }

    @Test
    public void linksOpenOnTheirScreens() {
        // A club link is taken over (tap returns true) and opens ClubActivity; a page on HOME
        // stays in the web view (false); a foreign host opens in OtherActivity.
        assertTrue(tap(mWebView, HOME + "/club/v1/home"));
        assertEquals(ClubActivity.class.getName() + " " + HOME + "/club/v1/home", started());
        assertFalse(tap(mWebView, HOME + "/page/news"));
        assertTrue(tap(mWebView, "https://other.example/a"));
        assertEquals(OtherActivity.class.getName() + " https://other.example/a", started());
    }

    @Test
    public void loginStoresTheSessionAndOpensItsCallbackThenLogoutGoesHome() throws Exception {
        // The login URL carries a callback; after login, the session cookie is stored and the
        // callback page opens on its own screen.
        assertTrue(tap(mWebView, "http://localhost:18986/passport/login?callback=" + HOME + "/club"));
        await(() -> KZApplication.getInstance().getCookie().startsWith("kz_session="));
        // Splitting on = or ; makes element 1 the session value, for example "kz_session=abc;
        // Path=/" gives "abc", and the server must have issued it.
        assertTrue(mServer.sessions().contains(KZApplication.getInstance().getCookie().split("[=;]")[1]));
        await(() -> (ClubActivity.class.getName() + " " + HOME + "/club").equals(started()));

        // Logout from a news page must send the web view back to HOME and empty the app cookie.
        mWebView.loadUrl(HOME + "/page/news");
        assertTrue(tap(mWebView, HOME + "/passport/logout"));
        await(() -> HOME.equals(mWebView.getUrl()));
        assertEquals("", KZApplication.getInstance().getCookie());
    }

    @Test
    public void replayOpensThePlayerOrSaysItIsMissing() throws Exception {
        // The replay path carries the site id and stream id; with the replay stored on the server,
        // the player starts with LiveData naming the owner.
        mServer.addUser("owner-1", "Owner One");
        mServer.addReplay("8986633618", "stream-1", "owner-1", "Replay");
        assertTrue(tap(mWebView, "http://localhost:18986/app/live/8986633618/r/stream-1/p"));
        Intent[] player = new Intent[1];
        // A lambda cannot assign a local variable, so the intent is kept in a one-element array;
        // polling stops at the first non-null intent.
        await(() -> (player[0] = nextStarted()) != null);
        assertEquals(PlayerActivity.class.getName(), player[0].getComponent().getClassName());
        LiveData data = (LiveData) player[0].getSerializableExtra("extra_key_live_data");
        assertEquals("Owner One", data.getUserInfo().nickname);

        // stream-2 has no replay on the server, so a toast reports it is missing instead of a
        // player opening.
        assertTrue(tap(mWebView, "http://localhost:18986/app/live/8986633618/r/stream-2/p"));
        await(() -> "该视频暂未上传，无法回放".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void liveSchemeFetchesTheUserIdOrAsksForLogin() throws Exception {
        // Gets a token from the server's WeChat login endpoint with a blocking execute call, and
        // stores it where the live scheme reads it.
        String token = SiteApi.getInstance().loginFromWX("8986633618", "code-live").execute().body();
        SharedPreferencesUtils.putString(mActivity, "access_token", token);
        assertTrue(tap(mWebView, "kuaizhan://live/enter"));
        // With a valid token, the live scheme opens LiveEnterActivity with no url extra and saves
        // the server's user id for that token.
        await(() -> (LiveEnterActivity.class.getName() + " null").equals(started()));
        assertEquals(mServer.tokens().get(token), SharedPreferencesUtils.getString(mActivity, "user_id", ""));

        // Clearing user_id and using a token the server does not know sends the user to the
        // /auth/me page with the live_login_tip toast.
        SharedPreferencesUtils.putString(mActivity, "user_id", "");
        SharedPreferencesUtils.putString(mActivity, "access_token", "expired");
        assertTrue(tap(mWebView, "kuaizhan://live/enter"));
        await(() -> (OtherActivity.class.getName() + " " + HOME + "/auth/me").equals(started()));
        assertEquals(mActivity.getString(com.sohu.kuaizhan.wrapper.R.string.live_login_tip), ShadowToast.getTextOfLatestToast());
    }
}

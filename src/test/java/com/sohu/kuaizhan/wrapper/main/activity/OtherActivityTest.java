/*
 * Exercises OtherActivity opened on the /auth/me page: title display, back handling, unknown URL
 * schemes and the WeChat login hand-off. open() builds and sets up a new activity on each call.
 * The login test starts SiteServer and puts a SendAuth response and redirect URL on the
 * KZApplication singleton before opening. It then counts the server's recorded requests to check
 * that a login code was sent only once.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.Host;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standin.SiteServer;

import static com.sohu.kuaizhan.wrapper.Host.HOME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {

    private static ActivityController<OtherActivity> open() {
        return Robolectric.buildActivity(OtherActivity.class, new Intent().putExtra("url", HOME + "/auth/me")).setup();
    }

    @Test
    public void showsTitleGoesBackAndLeavesUnknownSchemes() {
        OtherActivity activity = open().get();
        ShadowWebView web = Host.web(activity.getWebView());
        TextView name = (TextView) activity.findViewById(R.id.tv_name);
        // Titles arrive through the chrome client; the first is shown as is, while the second
        // leaves the name empty, so some titles are blanked on purpose.
        web.getWebChromeClient().onReceivedTitle((WebView) activity.getWebView().getView(), "个人中心");
        assertEquals("个人中心", name.getText().toString());
        web.getWebChromeClient().onReceivedTitle((WebView) activity.getWebView().getView(), "支付完成");
        assertEquals("", name.getText().toString());

        // A URL with an unknown scheme is not taken over by the page, and no activity starts.
        assertFalse(Host.tap(activity.getWebView(), "nosuchapp://open"));
        assertEquals(null, Host.nextStarted());

        // With history, the left button goes back once; without history, the same button finishes
        // the activity.
        web.setCanGoBack(true);
        activity.findViewById(R.id.tv_left_drawer).performClick();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        activity.findViewById(R.id.tv_left_drawer).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatAuthLogsInOnceAndOpensTheRedirect() throws Exception {
        SiteServer server = SiteServer.start();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        KZApplication.getInstance().mWxResp = resp;
        KZApplication.getInstance().mWxRedirectUrl = HOME + "/page/after-login";
        ActivityController<OtherActivity> controller = open();
        // Waits until the web view lands on the redirect URL, which only follows a completed code
        // exchange with the server.
        Host.await(() -> KZApplication.getInstance().mWxRedirectUrl.equals(controller.get().getWebView().getUrl()));
        // Login leaves an access_token cookie both in the web cookie store for HOME and in the
        // app's own cookie string.
        assertTrue(CookieManager.getInstance().getCookie(HOME).contains("access_token="));
        assertTrue(KZApplication.getInstance().getCookie().startsWith("access_token="));
        // Pausing and resuming the logged-in activity must not send the code again, as the count
        // below checks.
        controller.pause().resume();

        // A non-zero errCode marks the response as failed, so opening with it must send no login
        // request.
        resp.errCode = -2;
        resp.code = "wx-code-2";
        KZApplication.getInstance().mWxResp = resp;
        open();
        // There is no condition to wait on for a request that must not happen, so a fixed 300 ms
        // pause gives any such request time to reach the server.
        Thread.sleep(300);
        int logins = 0;
        // The count matches both wx-code-1 and wx-code-2, so a total of 1 means only the first
        // code was sent.
        for (String request : server.requests()) {
            logins += request.contains("code=wx-code") ? 1 : 0;
        }
        assertEquals(1, logins);
    }
}

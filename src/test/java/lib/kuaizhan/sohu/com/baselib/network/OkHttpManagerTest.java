/*
 * Checks that the page client from OkHttpManager hands back a 302 instead of following it.
 * SiteServer answers logout with a redirect to its home URL, and the test reads that URL from the
 * Location header.
 */
package lib.kuaizhan.sohu.com.baselib.network;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

import standin.SiteServer;

import static org.junit.Assert.assertEquals;

public class OkHttpManagerTest {

    @Test
    public void pageClientHandsBackTheRedirect() throws Exception {
        SiteServer.start();
        Request logout = new Request.Builder().url("https://localhost:18986/passport/logout").build();
        Response page = OkHttpManager.getInstance().getPageClient().newCall(logout).execute();
        assertEquals(302, page.code());
        assertEquals("https://localhost:18986", page.header("Location"));
    }
}

/*
 * Checks that AccountUtils.logIn stores the cookie string on KZApplication, the access token in
 * shared preferences, and the cookie in the web cookie store for the home URL. It also checks that
 * logOut clears all of these along with user_id.
 */
package com.sohu.kuaizhan.wrapper.utils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.tencent.smtt.sdk.CookieManager;

import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    @Test
    public void logInThenLogOut() {
        KZApplication app = KZApplication.getInstance();
        AccountUtils.logIn("kz_session=abc; Path=/", "tok");
        assertEquals("kz_session=abc; Path=/", app.getCookie());
        assertEquals("tok", SharedPreferencesUtils.getString(app, "access_token", ""));
        assertTrue(CookieManager.getInstance().getCookie(app.mHomeUrl).contains("kz_session=abc"));

        // user_id is set by hand here, so logOut must clear it even though logIn never wrote it.
        SharedPreferencesUtils.putString(app, "user_id", "u1");
        AccountUtils.logOut();
        assertEquals("", app.getCookie());
        assertEquals("", SharedPreferencesUtils.getString(app, "access_token", ""));
        assertEquals("", SharedPreferencesUtils.getString(app, "user_id", ""));
        // Concatenating with "" turns a null cookie into the text null, so the check does not
        // throw when no cookies are left.
        assertFalse(("" + CookieManager.getInstance().getCookie(app.mHomeUrl)).contains("kz_session"));
    }
}

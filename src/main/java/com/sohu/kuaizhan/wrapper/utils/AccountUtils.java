/*
 * Keeps login state in two places, SharedPreferences and the web view cookie store. logIn and
 * logOut update both.
 */
package com.sohu.kuaizhan.wrapper.utils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

/**
 * 登录状态：cookie与token保存在SharedPreferences，并同步到X5的CookieManager
 */
public class AccountUtils {

    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";

    /**
     * @param cookies 登录返回的cookie串（Set-Cookie），为null时不处理
     * @param token   access_token，为null时不保存
     */
    public static void logIn(String cookies, String token) {
        KZApplication app = KZApplication.getInstance();
        if (cookies != null) {
            SharedPreferencesUtils.putString(app, KZApplication.KEY_COOKIE, cookies);
            // createInstance must precede CookieSyncManager.getInstance(). sync persists the
            // cookie just set for mHomeUrl so that pages loaded later send it.
            CookieSyncManager.createInstance(app);
            CookieManager.getInstance().setCookie(app.mHomeUrl, cookies);
            CookieSyncManager.getInstance().sync();
        }
        if (token != null) {
            SharedPreferencesUtils.putString(app, KEY_TOKEN, token);
        }
    }

    public static void logOut() {
        KZApplication app = KZApplication.getInstance();
        // Logout writes empty strings instead of removing keys, so readers must treat "" as signed
        // out. removeAllCookie clears every cookie, not only those of the home URL.
        SharedPreferencesUtils.putString(app, KZApplication.KEY_COOKIE, "");
        SharedPreferencesUtils.putString(app, KEY_TOKEN, "");
        SharedPreferencesUtils.putString(app, KEY_USER_ID, "");
        CookieManager.getInstance().removeAllCookie();
    }
}

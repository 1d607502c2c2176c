/*
 * Classifies URLs against the home, club and API addresses from KZApplication and
 * ApplicationProxy. Every check reduces to isUnder, a prefix match that ignores the scheme and
 * requires a path boundary right after the base.
 */
package com.sohu.kuaizhan.wrapper.utils;

import com.sohu.kuaizhan.wrapper.KZApplication;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;

/**
 * 按站点URL布局（见README）判断链接类型；http与https视为相同，null返回false
 */
public class UrlUtils {

    /**
     * 去掉http://或https://头，null返回""
     */
    public static String replaceUrlHead(String url) {
        return url == null ? "" : url.replaceFirst("(?i)^https?://", "");
    }

    /**
     * 站点内的页面（首页及其它站点路径），不含社区、接口、登录、个人中心、商品、直播回放
     */
    public static boolean isMainUrl(String url) {
        String home = KZApplication.getInstance().mHomeUrl;
        // A main URL is under home but not under the club address, the passport, auth, shop or
        // live paths, or the API base.
        return isUnder(url, home) && !isClub(url) && !isUnder(url, home + "/passport")
                && !isUnder(url, home + "/auth") && !isUnder(url, home + "/shop")
                && !isUnder(url, home + "/app/live") && !isUnder(url, ApplicationProxy.getInstance().mApiUrl);
    }

    public static boolean isClub(String url) {
        return isUnder(url, KZApplication.getInstance().mClubUrl);
    }

    public static boolean isClubApi(String url) {
        return isUnder(url, ApplicationProxy.getInstance().mApiUrl + "club");
    }

    public static boolean isClubV1(String url) {
        return isUnder(url, KZApplication.getInstance().mClubUrl + "/v1");
    }

    public static boolean isClubHtml(String url) {
        return isClub(url) && pathOf(url).endsWith(".html");
    }

    public static boolean isLogin(String url) {
        return isUnder(url, KZApplication.getInstance().mHomeUrl + "/passport/login");
    }

    public static boolean isLogout(String url) {
        return isUnder(url, KZApplication.getInstance().mHomeUrl + "/passport/logout");
    }

    public static boolean isCommodityHtml(String url) {
        return isUnder(url, KZApplication.getInstance().mHomeUrl + "/shop") && pathOf(url).endsWith(".html");
    }

    //url是否为base本身或其下的路径
    private static boolean isUnder(String url, String base) {
        String u = replaceUrlHead(url);
        String b = replaceUrlHead(base);
        if (b.endsWith("/")) {
            b = b.substring(0, b.length() - 1);
        }
        // The null test uses the original argument because replaceUrlHead turns null into "".
        return url != null && u.startsWith(b)
                && (u.length() == b.length() || "/?#".indexOf(u.charAt(b.length())) >= 0);
    }

    //去掉查询串与锚点
    private static String pathOf(String url) {
        // For example, "x/a.html?p=1" becomes "x/a.html", which passes the .html test.
        return url.split("[?#]")[0];
    }
}

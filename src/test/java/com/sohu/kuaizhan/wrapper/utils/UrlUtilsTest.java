/*
 * Table test for the UrlUtils URL classifiers. Each row pairs a URL with an eight-digit mask, and
 * the digits are the results of isMainUrl, isClub, isClubV1, isClubHtml, isClubApi, isLogin,
 * isLogout and isCommodityHtml, in that order. Two closing checks cover StringUtils.handleUrl: it
 * must ignore a "#" fragment, and it must treat http and https, with or without a trailing slash,
 * as the same page.
 */
package com.sohu.kuaizhan.wrapper.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    private static final String H = "https://localhost:18986";

    @Test
    public void urlLayout() {
        // Worked rows: "/club/v1/topic/3" gives 01100000 because it counts as both club and
        // club-v1. "/clubhouse" gives only the main flag, so a path that merely begins with "club"
        // is not a club URL. Port 18987 gives all zeros, and so does null, which must not throw.
        String[][] rows = {
                {H, "10000000"}, {"http://localhost:18986/page/news?id=1", "10000000"},
                {H + "/club", "01000000"}, {H + "/club/v1/topic/3", "01100000"},
                {H + "/club/forum/2.html?from=app", "01010000"}, {H + "/clubhouse", "10000000"},
                {H + "/api/club/topic", "00001000"}, {H + "/api/app/version", "00000000"},
                {H + "/passport/login?callback=" + H + "/page/news", "00000100"},
                {"http://localhost:18986/passport/logout", "00000010"},
                {H + "/shop/item1.html", "00000001"}, {H + "/auth/me", "00000000"},
                {"http://localhost:18986/app/live/8986633618/1/s1/2", "00000000"},
                {"https://localhost:18987/page/news", "00000000"},
                {null, "00000000"}};
        for (String[] row : rows) {
            String u = row[0];
            boolean[] is = {UrlUtils.isMainUrl(u), UrlUtils.isClub(u), UrlUtils.isClubV1(u), UrlUtils.isClubHtml(u),
                    UrlUtils.isClubApi(u), UrlUtils.isLogin(u), UrlUtils.isLogout(u), UrlUtils.isCommodityHtml(u)};
            String actual = "";
            // Builds the mask as a string, for example "01010000" for the club forum page.
            for (boolean b : is) actual += b ? 1 : 0;
            assertEquals(u, row[1], actual);
        }
        assertEquals(UrlUtils.replaceUrlHead(H), StringUtils.handleUrl(UrlUtils.replaceUrlHead(H + "/#top")));
        // The http URL with a trailing slash and the https URL without one must normalize to the
        // same string.
        assertEquals(StringUtils.handleUrl("http://localhost:18986/page/news/"), StringUtils.handleUrl(H + "/page/news"));
    }
}

/*
 * Rewrites a URL with the secure scheme prefix to the plain http prefix.
 */
package lib.kuaizhan.sohu.com.baselib.util;

public class StringUtils {

    /**
     * 把"https://"开头的地址换成"http://"开头
     */
    public static String transformHttpsToHttp(String url) {
        if (url != null && url.startsWith("https://")) {
            return "http://" + url.substring("https://".length());
        }
        return url;
    }
}

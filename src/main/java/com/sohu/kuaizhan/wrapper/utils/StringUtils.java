/*
 * Normalizes page URLs so that they can be compared.
 */
package com.sohu.kuaizhan.wrapper.utils;

/**
 * URL字符串处理
 */
public class StringUtils {

    /**
     * 同一页面的两个URL处理后相等：去掉http(s)头、锚点和末尾的"/"，null返回""
     */
    public static String handleUrl(String url) {
        String result = UrlUtils.replaceUrlHead(url).split("#")[0];
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}

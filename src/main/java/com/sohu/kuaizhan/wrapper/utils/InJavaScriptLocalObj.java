/*
 * Exposes showSource to page JavaScript and turns the page's HTML into a title posted to EventBus
 * for String subscribers.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.text.Html;
import android.webkit.JavascriptInterface;

import org.greenrobot.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 页面以java_obj调用。未加载kzjssdk的页面无法调用setCommNav，把其&lt;title&gt;（实体已解码）作为String发到EventBus
 */
public class InJavaScriptLocalObj {

    /**
     * The lazy group with DOTALL takes the first title even across line breaks. For example,
     * "<title>A &amp; B</title>" yields "A & B" after fromHtml and trim.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @JavascriptInterface
    public void showSource(String html) {
        if (html == null || html.contains("kzjssdk")) {
            return;
        }
        Matcher matcher = TITLE.matcher(html);
        // With no title tag an empty string is still posted, so subscribers always get a value for
        // such pages.
        EventBus.getDefault().post(matcher.find() ? Html.fromHtml(matcher.group(1)).toString().trim() : "");
    }
}

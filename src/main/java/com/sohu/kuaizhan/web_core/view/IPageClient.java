/*
 * Callbacks that KWebView forwards from its WebViewClient and WebChromeClient, plus two request
 * hooks that run before its stored-page lookup.
 */
package com.sohu.kuaizhan.web_core.view;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * <p>Description:
 * KWebView把页面事件交给IPageClient处理
 */
public interface IPageClient {

    /**
     * The result goes back to the WebView unchanged; true stops the WebView from loading the URL
     * itself.
     */
    boolean shouldOverrideUrlLoading(WebView webView, String url);

    void onPageStarted(WebView webView, String url, Bitmap bitmap);

    void onReceivedTitle(WebView webView, String title);

    void onPageFinished(WebView webView, String url);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onProgressChanged(WebView webView, int progress);

    /** null: 交给ResourceProxy，再交给网络 */
    WebResourceResponse handleResourceRequest(WebView webView, WebResourceRequest request);

    /**
     * URL-only variant. When it returns null, KWebView falls back to ResourceProxy without
     * checking the request method.
     */
    WebResourceResponse handleResourceRequest(WebView webView, String url);
}

/*
 * WebView subclass that, when constructed, enables JavaScript and DOM storage, registers a
 * JsBridge whose host is the constructing context, and initialises the shared ResourceProxy.
 * setPageClient must be called to receive page events: it installs clients that forward each event
 * to the IPageClient. For resource requests the client answers with null, those clients serve a
 * stored page copy instead. sendResult calls back into the page, and onDestroy detaches and
 * destroys the view.
 */
package com.sohu.kuaizhan.web_core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.sohu.kuaizhan.web_core.api.JsBridge;
import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

/**
 * <p>Description:
 * KWebView
 * X5 WebView：页面事件交给IPageClient，页面可通过JsBridge调用宿主的页面接口
 */
public class KWebView extends WebView {

    public KWebView(Context context) {
        super(context);
        init(context);
    }

    public KWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The bridge looks up page APIs on this context, so they are found only when the context
        // implements jsapi interfaces.
        addJavascriptInterface(new JsBridge(context), JsBridge.NAME);
        ResourceProxy.getInstance().init(context);
    }

    public void setPageClient(final IPageClient pageClient) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return pageClient.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                pageClient.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                pageClient.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                pageClient.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                WebResourceResponse response = pageClient.handleResourceRequest(webView, request);
                // Only GET requests fall back to the stored copy; for any other method, a null
                // from the page client lets the request go to the network.
                if (response == null && "GET".equals(request.getMethod())) {
                    response = ResourceProxy.getInstance().getHtml(request.getUrl().toString());
                }
                return response;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                WebResourceResponse response = pageClient.handleResourceRequest(webView, url);
                // This callback carries no method, so any null from the page client falls back to
                // the stored copy.
                return response != null ? response : ResourceProxy.getInstance().getHtml(url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                pageClient.onReceivedTitle(webView, title);
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                pageClient.onProgressChanged(webView, progress);
            }
        });
    }

    public boolean isX5Core() {
        return getX5WebViewExtension() != null;
    }

    public void addJavaScriptInterface(Object object, String name) {
        addJavascriptInterface(object, name);
    }

    /**
     * 以data为参数调用页面中名为callback的函数
     */
    public void sendResult(String callback, String data) {
        // The data becomes a quoted JSON string literal: callback onLogin with data a"b evaluates
        // onLogin("a\"b"), and null data evaluates onLogin(null). The callback name is inserted as
        // written.
        evaluateJavascript(callback + "(" + (data == null ? "null" : JSONObject.quote(data)) + ")", null);
    }

    public void onDestroy() {
        // The view is removed from its parent first, so the layout no longer holds it when
        // destroy() releases it.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }
}

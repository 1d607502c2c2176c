/*
 * Web view client for the club screen. When the base class lets a URL through, club pages and club
 * API URLs load in place, main URLs open the main activity and anything else opens OtherActivity.
 * It posts EventBus events for V1 club pages and their titles, registers club HTML with
 * ResourceProxy, and on each title and finish runs a script that passes the page's html innerHTML
 * to a window.java_obj bridge.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.wrapper.event.ClubV1Event;
import com.sohu.kuaizhan.wrapper.event.ReceiveTitleEvent;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.activity.OtherActivity;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>Description:
 * ClubPageClient
 */
public class ClubPageClient extends BasePageClient {

    public ClubPageClient(Activity activity, View placeHolderView) {
        super(activity, placeHolderView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Stays true for main and other URLs because those open in another activity instead of
        // this web view.
        boolean shouldOverrideUrl = true;
        Log.v("soul", "ClubPageClient URL: " + url);
        if (!super.shouldOverrideUrlLoading(webView, url)) {
            if (UrlUtils.isClub(url) || UrlUtils.isClubApi(url)) {
                shouldOverrideUrl = false;
                //V1微社区页面通过event通知
                if (UrlUtils.isClubV1(url)) {
                    // Posted on every matching navigation, including repeat visits.
                    EventBus.getDefault().post(new ClubV1Event());
                }
            } else if (UrlUtils.isMainUrl(url)) {
                Intent intent = new Intent(mActivity, BaseMainActivity.findActivityByConfig());
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(mActivity, OtherActivity.class);
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            }
        }
        return shouldOverrideUrl;
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // Uses the web view's current URL, not a URL passed in, to decide whether this is a V1
        // page.
        if (UrlUtils.isClubV1(webView.getUrl())) {
            EventBus.getDefault().post(new ReceiveTitleEvent(title));
        }
        webView.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (UrlUtils.isClubHtml(url)) {
            // Registers club HTML even when the base class skipped its page-info query or failed
            // to parse it.
            ResourceProxy.getInstance().addHtml(url);
        }
        webView.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
    }
}

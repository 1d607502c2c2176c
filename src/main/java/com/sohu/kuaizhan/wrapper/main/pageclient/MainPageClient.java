/*
 * Web view client for the main screen. When the base class lets a URL through, main URLs load in
 * place, club pages open ClubActivity and everything else opens OtherActivity. It passes titles to
 * OldNaviActivity hosts and finished URLs to BaseMainActivity hosts.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.main.activity.OtherActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.OldNaviActivity;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;
import com.tencent.smtt.sdk.WebView;

/**
 * <p>Description:
 * MainPageClient
 */
public class MainPageClient extends BasePageClient {

    public MainPageClient(Activity activity, View placeHolderView) {
        super(activity, placeHolderView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean shouldOverrideUrl = true;

        Log.v("soul", "MainPageClient URL: " + url);
        if (!super.shouldOverrideUrlLoading(webView, url)) {
            // Checks only isClub, not isClubApi, so a club API URL goes on to the main-URL test.
            if (UrlUtils.isClub(url)) {
                Intent intent = new Intent(mActivity, ClubActivity.class);
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            } else if (UrlUtils.isMainUrl(url)) {
                // Main URLs stay in this web view; the other branches return true after starting
                // another activity.
                shouldOverrideUrl = false;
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
        // The title is passed on only when the host is an OldNaviActivity; other hosts ignore it.
        if (mActivity instanceof OldNaviActivity) {
            ((OldNaviActivity) mActivity).setTitle(title);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Runs after super, but super's page-info query is asynchronous, so mPageType may not yet
        // reflect this URL when notifyUrl is called.
        if (mActivity instanceof BaseMainActivity) {
            ((BaseMainActivity) mActivity).notifyUrl(url);
        }
    }
}

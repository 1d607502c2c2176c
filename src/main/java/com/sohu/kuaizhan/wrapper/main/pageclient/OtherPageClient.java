/*
 * Hosts a web page that is not handled by the main or club screens. It sizes and sets a toolbar
 * title from each page title. It lets the base client decide on each URL first, then routes
 * main-site and club URLs to their own activities. Commodity pages are registered with the shared
 * resource proxy once they finish loading.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;
import com.tencent.smtt.sdk.WebView;

import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

public class OtherPageClient extends BasePageClient {

    private TextView mTitleTextView;
    /**
     * Maximum title width, converted from 240 dp to pixels once at construction.
     */
    private int mTextMaxWidth;

    public OtherPageClient(Activity activity, View placeHolderView, TextView textView){
        super(activity, placeHolderView);
        mTitleTextView = textView;
        mTextMaxWidth = DisplayUtil.dip2px(activity, 240);
    }

    @Override
    public void onReceivedTitle(WebView webView, String text) {
        if (!TextUtils.isEmpty(text)) {
            // The width is measured with the title view's own paint, so it is the pixel width the
            // text will draw at.
            float textWidth = mTitleTextView.getPaint().measureText(text);

            if (textWidth > mTextMaxWidth){
                // The cast requires the title view to sit in a LinearLayout. A long title gets the
                // fixed maximum width, while a short one wraps its content.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitleTextView
                        .getLayoutParams();
                params.width = mTextMaxWidth;
                mTitleTextView.setLayoutParams(params);
            }else{
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitleTextView
                        .getLayoutParams();
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                mTitleTextView.setLayoutParams(params);
            }
                mTitleTextView.setText(text);
            // The payment-completion title is set and then cleared, so that page shows an empty
            // title.
            if(text.equals("支付完成")){
                mTitleTextView.setText("");
            }

        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.v("soul","OtherPageClient URL: " + url);
        boolean handled = false;
        // The base client decides first, and only URLs it leaves alone are checked against the
        // main and club rules. Returning true stops the WebView from loading the URL itself.
        if (super.shouldOverrideUrlLoading(webView, url)) {
            handled = true;
        } else if (UrlUtils.isMainUrl(url)) {
            Intent intent = new Intent(mActivity, BaseMainActivity.findActivityByConfig());
            intent.putExtra("url", url);
            mActivity.startActivity(intent);
            handled = true;
        } else if (UrlUtils.isClub(url)) {

            Intent intent = new Intent(mActivity, ClubActivity.class);
            intent.putExtra("url", url);
            mActivity.startActivity(intent);

            handled = true;
        }
        return handled;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        Log.v("onPageFinished","onPageFinished in OtherPageClient URL: " + url);
        super.onPageFinished(webView, url);
        // Runs after the base handling, and only commodity pages are handed to the proxy.
        if(UrlUtils.isCommodityHtml(url)){
            ResourceProxy.getInstance().addHtml(url);
        }
    }

}

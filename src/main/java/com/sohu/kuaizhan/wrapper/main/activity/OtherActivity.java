/*
 * Shows a secondary web page under its own top bar. The left button goes back, OtherPageClient
 * receives the title view, and the right button toggles the popup menu. On each resume it checks
 * for a WeChat authorization response stored in KZApplication.mWxResp. A successful response's
 * code is exchanged for a token through SiteApi.loginFromWX; the token is stored as a cookie
 * string through AccountUtils.logIn, and the stored redirect URL is then loaded.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.pageclient.OtherPageClient;
import com.sohu.kuaizhan.wrapper.utils.AccountUtils;
import com.sohu.kuaizhan.wrapper.widget.KZTextView;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;

public class OtherActivity extends BaseWebActivity {

    @BindView(R.id.webview)
    KWebView mWebView;

    @BindView(R.id.placeholder)
    ImageView mPlaceHolder;

    @BindView(R.id.tv_left_drawer)
    KZTextView mLeftButton;

    @BindView(R.id.tv_name)
    TextView mNameTextView;

    @BindView(R.id.tv_right_drawer)
    KZTextView mRightButton;

    @BindView(R.id.layout_top_bar)
    View mTopBar;

    private OtherPageClient mPageClient;

    @Override
    protected void onWebCreate() {
        // The page client receives the title view so it can update the name shown in the top bar.
        mPageClient = new OtherPageClient(this, mPlaceHolder, mNameTextView);
        mWebView.setPageClient(mPageClient);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
        Log.v("onCreate", "OtherActivity OnWebCreate() URL: " + getIntent().getStringExtra("url"));
        initView();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_other;
    }

    @Override
    protected void initView() {
        mTopBar.setBackgroundColor(KZApplication.getInstance().mThemeColor);

        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setText("\ue66f");
        mLeftButton.setTextColor(KZApplication.getInstance().mTextColor);

        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText("\ue64f");
        mRightButton.setTextColor(KZApplication.getInstance().mTextColor);

        mNameTextView.setVisibility(View.VISIBLE);
        mNameTextView.setTextColor(KZApplication.getInstance().mTextColor);

        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // The popup is built before the click listener is set, so mPopupWindow is non-null by the
        // time the right button is tapped.
        initPopUpWindow(mRightButton);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the menu: an open menu closes, and a closed menu opens below
                // the right button.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow.showBelow(mRightButton);
                }
            }
        });
    }

    @Override
    protected KWebView getWebView() {
        return mWebView;
    }

    @Override
    protected ImageView getPlaceHolderView() {
        return mPlaceHolder;
    }

    @Override
    protected void onResume() {
        // super runs first so the web view is resumed and any snapshot cleared before the login
        // result is handled.
        super.onResume();
        //检查微信登录后的回调
        SendAuth.Resp wxEntryResp = KZApplication.getInstance().mWxResp;
        if (wxEntryResp != null) {
            //清除回调数据，避免重复处理
            KZApplication.getInstance().mWxResp = null;
            onWXAuthResult(wxEntryResp);
        }
    }

    private void onWXAuthResult(SendAuth.Resp resp) {
        // Only errCode 0 (success) is handled; any other code is silently ignored.
        if (resp.errCode == 0) {
            SiteApi.getInstance().loginFromWX(KZApplication.getInstance().mSiteId, resp.code)
                    .enqueue(new ResultCallback<String>() {
                @Override
                protected void onSuccess(String token) {
                    // Both a non-empty token and a non-empty redirect URL are needed; without
                    // either one, nothing is stored or loaded.
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(KZApplication.getInstance().mWxRedirectUrl)) {
                        setTokenToWebView(KZApplication.getInstance().mWxRedirectUrl, token);
                        //打开目标页
                        mWebView.loadUrl(KZApplication.getInstance().mWxRedirectUrl);
                    }
                }
            });
        }
    }

    private void setTokenToWebView(String url, String token) {
        //cookie有效期180天
        long durationExpires = 60 * 60 * 24 * 180;
        long timeExpires = System.currentTimeMillis() / 1000 + durationExpires;
        Date date = new Date(timeExpires * 1000);
        // The English locale keeps day and month names in English whatever the device language;
        // the time zone is the device default, printed by "z".
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale
                .ENGLISH);
        String host = Uri.parse(url).getHost();
        // The cookie is scoped to the redirect URL's host with a leading dot. For token t and host
        // h the string is "access_token=t; Domain=.h; Path=/; Expires=" followed by the formatted
        // date.
        String cookieString = String.format("access_token=%s; Domain=.%s; Path=/; Expires=%s", token, host, sdf.format
                (date));
        AccountUtils.logIn(cookieString, token);
    }
}

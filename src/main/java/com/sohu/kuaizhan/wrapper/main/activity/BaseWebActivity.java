/*
 * Hosts a KWebView inside an activity and fixes the order in which subclasses set it up: onCreate
 * inflates the layout and binds views, then runs onDispatchViewInit and initView, fetches the web
 * view and placeholder from the subclass, and runs onWebCreate. After that it hides the optional
 * ad view and installs a download listener. The lifecycle overrides pass pause, resume, save and
 * destroy on to the web view. onStop covers the page with a bitmap snapshot and hides the web
 * view, and onResume removes the snapshot again through the shared mStopped flag. Popup menu
 * actions built by initPopUpWindow either act on this web view or start another activity.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.sohu.kuaizhan.web_core.api.WardenApiDelegate;
import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.KZMenuList;
import com.sohu.kuaizhan.wrapper.navi.popup.KZPopupMenuWindow;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuBuilder;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuListener;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.wrapper.utils.ShareUtils;
import com.tencent.smtt.sdk.DownloadListener;

import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

public abstract class BaseWebActivity extends BaseActivity {
    //激活返回，再次激活webview时添加占位图
    private boolean mStopped;

    //用来直接盖在webview上面，避免渐变过程中看到webview的回退前的网页，[webview上面盖了一个imageview]
    private ImageView mPlaceHolderView;

    /**
     * Set from getWebView() during onCreate and used without null checks by every lifecycle
     * override, so subclasses must return a non-null view once binding is done.
     */
    private KWebView mWebView;

    /**
     * Stays null until a subclass calls initPopUpWindow, so a subclass must call that before it
     * shows or dismisses the menu.
     */
    protected KZPopupMenuWindow mPopupWindow;

    @LayoutRes
    protected abstract int getContentView();

    protected abstract void onWebCreate();

    protected abstract void initView();

    /**
     * Called after ButterKnife.bind and initView, so a subclass can return a bound field here.
     */
    protected abstract KWebView getWebView();

    protected abstract ImageView getPlaceHolderView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        ButterKnife.bind(this);
        // Hook order is onDispatchViewInit, then initView, then getWebView and getPlaceHolderView,
        // then onWebCreate. onWebCreate is the first hook where mWebView and mPlaceHolderView are
        // set.
        onDispatchViewInit();
        initView();
        mWebView = getWebView();
        mPlaceHolderView = getPlaceHolderView();
        onWebCreate();
        addADView();
        // Downloads are not stored by this activity. The URL goes to whatever activity handles
        // ACTION_VIEW, and startActivity throws ActivityNotFoundException if no activity can
        // handle it.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Log.v("download", "download url: " + url + " userAgent: " + userAgent
                        + " contentDisposition: " + contentDisposition + " mimetype: " + mimetype
                        + " contentLength: " + contentLength);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * Queues the URL with the system DownloadManager, restricted to Wi-Fi and with roaming
     * disallowed. The file is saved in the app's external Downloads directory, in a subfolder
     * named after mAppname.
     */
    private void downLoadApk(String url) {
        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        //设置不允许漫游时下载 (不加此句是默认允许漫游)
        request.setAllowedOverRoaming(false);

        //设置下载
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, KZApplication
                .getInstance().mAppname + "/");

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    /**
     * Empty hook that runs after view binding and before initView. Subclasses may override it.
     */
    protected void onDispatchViewInit() {

    }

    /**
     * A layout without R.id.kuaizhan_ad_view makes findViewById return null, and nothing is set
     * up. When the view exists it starts hidden, and a click opens OtherActivity with the
     * configured kzAd URL.
     */
    private void addADView(){
        View adView = findViewById(R.id.kuaizhan_ad_view);
        if(adView != null){
            adView.setVisibility(View.GONE);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseWebActivity.this, OtherActivity.class);
                    intent.putExtra("url", ConfigManager.getInstance().mSiteInfo.kzAd);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtils.e("BaseWebActivity", "onResume");
        super.onResume();
        mWebView.setVisibility(View.VISIBLE);
        mWebView.onResume();
        // mStopped is set only by onStop, so resuming after a pause alone leaves the placeholder
        // alone. Clearing the drawable drops the snapshot bitmap before the view is hidden.
        if (mStopped) {
            mStopped = false;
            mPlaceHolderView.setImageDrawable(null);
            mPlaceHolderView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        LogUtils.e("BaseWebActivity", "onStop");
        // The snapshot is drawn while the web view is still visible and then the web view is
        // hidden. The placeholder keeps showing the last page until onResume or
        // onRestoreInstanceState clears it.
        showPlaceHolder();
        mWebView.setVisibility(View.GONE);
        mStopped = true;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.e("BaseWebActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // The web view's own state goes into the same bundle after the activity state.
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After restoring state the snapshot is cleared right away; mStopped is left unchanged.
        super.onRestoreInstanceState(savedInstanceState);
        mPlaceHolderView.setImageDrawable(null);
        mPlaceHolderView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        mWebView.onDestroy();
        super.onDestroy();
    }

    /**
     * Back is always routed through goBack, so web history is used up before the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * 回退页面
     */
    protected void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 先交给WardenApiDelegate处理，未处理时交给父类
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The delegate returns true when it consumed the result, and only unconsumed results reach
        // the superclass.
        if (!WardenApiDelegate.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 弹出分享对话框
     *
     * @param title   标题
     * @param content 内容
     * @param url     链接
     */
    protected void share(String title, String content, String url) {
        // The title falls back from the argument to the page title and then to the app name.
        // Content falls back to the final title, and url to the current page URL. For example,
        // share(null, null, null) on a page titled "News" shares title "News", content "News" and
        // the current URL.
        if (TextUtils.isEmpty(title)) {
            title = mWebView.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = KZApplication.getInstance().mAppname;
            }
        }

        ShareUtils.showShareDialog(BaseWebActivity.this, title,
                TextUtils.isEmpty(content) ? title : content,
                TextUtils.isEmpty(url) ? mWebView.getUrl() : url, false);
    }

    protected void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Inside a BaseMainActivity the home URL loads in place. Otherwise the activity class from
     * findActivityByConfig is started with the URL in the "url" extra.
     */
    protected void loadHomePage() {
        //直接加载首页
        if (this instanceof BaseMainActivity) {
            loadUrl(KZApplication.getInstance().mHomeUrl);
        } else {
            Intent intent = new Intent(this, BaseMainActivity.findActivityByConfig());
            intent.putExtra("url", KZApplication.getInstance().mHomeUrl);
            startActivity(intent);
        }
    }

    protected void goSettingPage() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    protected void refresh() {
        mWebView.reload();
    }

    /**
     * Snapshot covering the webview while it is hidden. A webview not laid out yet has zero width
     * or height, which createBitmap rejects, and nothing to show, so it gets none. RGB_565 uses 2
     * bytes per pixel, so 1080x1920 takes about 4 MB.
     */
    private void showPlaceHolder() {
        LogUtils.e("BaseWebActivity", "showPlaceholder");
        //在webview上面盖一层从webview生成的bitmap
        int width = mWebView.getWidth();
        int height = mWebView.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        mWebView.draw(canvas);
        mPlaceHolderView.setVisibility(View.VISIBLE);
        mPlaceHolderView.setImageBitmap(bitmap);
        mPlaceHolderView.setAlpha(1f);
    }

    /**
     * Only a non-empty "url" extra replaces the current page; otherwise the page stays as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.e("BaseWebActivity", "onNewIntent");
        super.onNewIntent(intent);
        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * The personal-center URL is the home URL with "/auth/me" appended. It loads in place inside
     * OtherActivity and opens a new OtherActivity from anywhere else.
     */
    public void loadLoginPage() {
        //跳转到个人中心页面
        String pageUrl = KZApplication.getInstance().mHomeUrl + "/auth/me";
        if (this instanceof OtherActivity) {
            mWebView.loadUrl(pageUrl);
        } else {
            Intent intent = new Intent(this, OtherActivity.class);
            intent.putExtra("url", pageUrl);
            startActivity(intent);
        }
    }

    /**
     * Anchors the menu below the given view and fills it from the shared KZMenuList.mMenuList.
     * Each menu callback maps to one helper, and share passes all nulls so every fallback in share
     * applies.
     */
    protected void initPopUpWindow(View anchor) {
        mPopupWindow = new PopupMenuBuilder().with(this)
                .below(anchor)
                .data(KZMenuList.mMenuList)
                .listener(new PopupMenuListener() {
                    @Override public void onShare() {
                        share(null, null, null);
                    }

                    @Override public void onPersonCenter() {
                        loadLoginPage();
                    }

                    @Override public void onRefresh() {
                        refresh();
                    }

                    @Override public void onGoHome() {
                        loadHomePage();
                    }

                    @Override public void onSetting() {
                        goSettingPage();
                    }
                })
                .build();
    }
}

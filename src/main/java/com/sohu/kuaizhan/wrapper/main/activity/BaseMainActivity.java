/*
 * Hosts the app's main web page and routes URLs from navigation menus, pushes, ads and launch
 * intents. findActivityByConfig picks the concrete navigation subclass from the site config, and
 * navigation subclasses reuse this class's top-bar, menu-selection and URL-routing helpers.
 * onWebCreate attaches a MainPageClient to the injected KWebView, routes any launch URLs, loads
 * the home page only if none was loaded, and copies stored cookies into the X5 cookie store. The
 * static ACTIVE flag is set in onResume, onStop and onDestroy, and loadPushUrl reads it to decide
 * whether to load a push URL in place or start a fresh main activity.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.DrawerActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.NoneNaviActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.OldNaviActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.PopUpGridActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.PopUpListActivity;
import com.sohu.kuaizhan.wrapper.main.pageclient.BasePageClient;
import com.sohu.kuaizhan.wrapper.main.pageclient.MainPageClient;
import com.sohu.kuaizhan.wrapper.push.ACK;
import com.sohu.kuaizhan.wrapper.push.event.SendPushUrlEvent;
import com.sohu.kuaizhan.wrapper.statistics.StatisticsHelper;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;
import com.sohu.kuaizhan.wrapper.utils.VersionUtils;
import com.sohu.kuaizhan.wrapper.widget.KZTextView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.model.Notice;
import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviData;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviDataDetail;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviInfo;
import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.PermissionHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseMainActivity extends BaseWebActivity {

    private static final String TAG = "BaseMainActivity";

    /**
     * Set only by checkIcon; true only when every menu item has a non-empty, non-http icon and the
     * config's shouldShowIcon flag is set.
     */
    protected boolean mShouldShowIcon;
    /**
     * Pixel value of 240dp, computed in onDispatchViewInit; initTopBarTextAndLogo uses it to cap
     * the site-name width, so that method must run after onDispatchViewInit.
     */
    private int mTextMaxWidth;
    /**
     * Static, so every instance shares one value; the lifecycle overrides below write it and
     * loadPushUrl reads it.
     */
    public static int ACTIVE = 0; //0不是活动，1是活动，2已停止
    //对应菜单对象
    protected NaviInfo mNaviInfo;
    @BindView(R.id.webview)
    protected KWebView mWebView;
    @BindView(R.id.placeholder)
    protected ImageView mPlaceHolder;

    /**
     * Created in onWebCreate; onBackPressed and both goActivityByUrl methods dereference it, so
     * they must only run after onWebCreate.
     */
    private MainPageClient mMainPageClient;

    @BindView(R.id.iv_logo)
    protected ImageView mLogoImageView;
    @BindView(R.id.tv_name)
    protected TextView mNameTextView;
    @BindView(R.id.tv_left_drawer)
    protected KZTextView mLeftTextView;
    @BindView(R.id.tv_right_drawer)
    protected KZTextView mRightTextView;
    @BindView(R.id.layout_top_bar)
    protected View mTopBar;
    @BindView(R.id.logo_layout)
    protected View mLogoLayout;
    /**
     * Kept in a field so the dialog's click listener can read notice_link after showNotice
     * returns.
     */
    private Notice mNotice;


    /**
     * 根据配置信息返回一个主Activity的class
     */
    public static Class findActivityByConfig() {
        // The navigation branch is taken when a site nav colour is set or the app is not an
        // external link; only an empty colour together with an external link yields
        // NoneNaviActivity.
        if (!TextUtils.isEmpty(KZApplication.getInstance().siteNavColor)
                || !KZApplication.getInstance().isExternalLink) {
            NaviInfo naviInfo = ConfigManager.getInstance().mNavInfo;
            if (naviInfo != null && naviInfo.data != null && naviInfo.data.navaDataDetail != null) {
                // Types 1, 2 and 3 share the drawer layout; any other type, or missing navigation
                // data, falls through to OldNaviActivity.
                switch (naviInfo.data.navaDataDetail.getNaviType()) {
                    case 1:
                    case 2:
                    case 3:
                        return DrawerActivity.class;
                    case 4:
                        return BottomBarActivity.class;
                    case 5:
                        return PopUpGridActivity.class;
                    case 6:
                        return PopUpListActivity.class;
                    default:
                }
            }
            return OldNaviActivity.class;
        } else {
            return NoneNaviActivity.class;
        }
    }

    @Override
    protected boolean shouldOverrideTransition() {
        return false;
    }

    @Override
    protected void initView() {
        showNotice();
    }

    private void showNotice(){

        if(ConfigManager.getInstance().mConfig != null) {
            mNotice = ConfigManager.getInstance().mConfig.notice;
            // The notice is shown only while the current time is strictly between startTime and
            // endTime, both compared against System.currentTimeMillis(); a missing notice or
            // config shows nothing.
            if(mNotice != null  && mNotice.startTime < System.currentTimeMillis() && mNotice.endTime >  System.currentTimeMillis())
            DialogUtils.showNoticeDialog(this, mNotice , new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the notice loads its link through the inherited loadUrl.
                    loadUrl(mNotice.notice_link);
                }
            });
        }
    }


    @Override
    protected void onDispatchViewInit() {

        // Swipe-back is turned off for the main screen.
        setSwipeBackEnable(false);

        mNaviInfo = ConfigManager.getInstance().mNavInfo;
        mTextMaxWidth = DisplayUtil.dip2px(this, 240);

        // checkIcon runs only when navigation detail exists; otherwise mShouldShowIcon keeps its
        // default false.
        if (mNaviInfo != null && mNaviInfo.data.navaDataDetail != null) {
            checkIcon(mNaviInfo.data);
        }
    }

    @Override
    protected void onWebCreate() {
        // Registration here is paired with the unregister in onDestroy; loadPushUrl only receives
        // SendPushUrlEvent while registered.
        EventBus.getDefault().register(this);
        // Both permission callbacks are empty, so granting or denying does not change the flow
        // below.
        mPermissionHelper.requestPermissions(new PermissionHelper.PermissionListener() {
            @Override
            public void doAfterGrand(String... permission) {
            }

            @Override
            public void doAfterDenied(String... permission) {

            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE
                , Manifest.permission.READ_PHONE_STATE
                , Manifest.permission.WRITE_SETTINGS);
        mMainPageClient = new MainPageClient(this, mPlaceHolder);
        // The page client must be attached before any URL is routed, because
        // goActivityByUrlWithoutCallBack calls into mMainPageClient.
        mWebView.setPageClient(mMainPageClient);
        if (VersionUtils.shouldCheck(BaseMainActivity.this)) {
            VersionUtils.checkVersion(BaseMainActivity.this, false);
        }
        boolean hasGone = false; //标记当前webview是否已加载了页面
        //处理ad_Url
        Intent intent = getIntent();
        String adUrl = intent.getStringExtra("ad_url");
        if (adUrl != null) {
            hasGone = goActivityByUrlWithoutCallBack(adUrl);
        }
        // A target URL is checked after the ad URL and overwrites hasGone. For example, if the ad
        // URL opens ClubActivity (false) and the target is a main-site URL (true), the home page
        // is skipped.
        String targetUrl = intent.getStringExtra("INTENT_KEY_TARGET_URL");
        if (targetUrl != null) {
            // The statistics call runs on its own thread and only when the activity was started
            // with a target URL.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new StatisticsHelper().onApplicationCreate();
                }
            }).start();
            hasGone = goActivityByUrlWithoutCallBack(targetUrl);
        }
        //如果已经加载了页面，当前activity不加载首页
        if (!hasGone) {
            mWebView.loadUrl(KZApplication.getInstance().mHomeUrl);
        }

        LogUtils.i(TAG,"x5 Cookie present--" + (CookieManager.getInstance().getCookie(KZApplication.getInstance().mHomeUrl) != null));
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        String cookie = KZApplication.getInstance().getCookie();
        LogUtils.i(TAG,"sp Cookie loaded");
        // The stored cookie string is split on ';' and each piece is set for the home URL, so
        // "a=1; b=2" becomes "a=1" and " b=2"; sync() then flushes the cookie store.
        String[] cookies = cookie.split(";");
        for (String cookieItem : cookies) {
            CookieManager.getInstance().setCookie(KZApplication.getInstance().mHomeUrl, cookieItem);
        }
        cookieSyncManager.sync();
    }

    @Override
    public KWebView getWebView() {
        return mWebView;
    }

    @Override
    protected ImageView getPlaceHolderView() {
        return mPlaceHolder;
    }

    @Override
    public void onBackPressed() {
        // Checks run in order: a normalized URL equal to the home URL, then a page type of home,
        // both offer to exit; other main-site URLs return to the home page; anything else goes
        // back in history, or offers to exit when there is none.
        if (StringUtils.handleUrl(UrlUtils.replaceUrlHead(mWebView.getUrl())).equals
                (UrlUtils.replaceUrlHead(KZApplication.getInstance().mHomeUrl))) {
            this.showExitDialog();
        } else if (mMainPageClient.mPageType == BasePageClient.PAGE_HOME) { // 首页
            this.showExitDialog();
        } else if (UrlUtils.isMainUrl(mWebView.getUrl())) {
            loadHomePage();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                this.showExitDialog();
            }
        }
    }


    @Override
    protected void onDestroy() {

        EventBus.getDefault().unregister(this);

        ACTIVE = 0;
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The home page is reloaded before the superclass restores state, so a recreated activity
        // always starts from home.
        mWebView.loadUrl(KZApplication.getInstance().mHomeUrl);
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void showExitDialog() {

        DialogUtils.showDoubleButtonDialog(this, getString(R.string.tip),
                getString(R.string.leave) + KZApplication.getInstance().mAppname, getString(R.string.sure),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //X5内核直接结束页面，否则结束进程
                        if (mWebView.isX5Core()) {
                            finish();
                        } else {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                }, null);
    }

    protected void initTopBarTextAndLogo() {
        // Requires mNaviInfo and its data to be non-null; only navaDataDetail is checked here.
        NaviDataDetail naviDataDetail = mNaviInfo.data.navaDataDetail;
        if (naviDataDetail != null) {
            mTopBar.setBackgroundColor(KZApplication.getInstance().mThemeColor);
            mTopBar.setAlpha(naviDataDetail.alpha);
            if (naviDataDetail.shouldShowLogo && !TextUtils.isEmpty(mNaviInfo.data.logoUrl)) {
                mLogoImageView.setVisibility(View.VISIBLE);
                Glide.with(BaseMainActivity.this).load(mNaviInfo.data.logoUrl).into(mLogoImageView);
            }
            if (naviDataDetail.shouldShowTitle && !TextUtils.isEmpty(mNaviInfo.data.siteName)) {
                mNameTextView.setVisibility(View.VISIBLE);
                // The measured title width picks the layout width. For example, at a density of 2
                // the cap is about 480 px, so a title measuring 520 px gets a fixed 480 px width
                // and a 300 px title gets WRAP_CONTENT. The cast assumes the name view sits in a
                // LinearLayout.
                float textWidth = mNameTextView.getPaint().measureText(mNaviInfo.data.siteName);
                if (textWidth > mTextMaxWidth) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNameTextView.getLayoutParams();
                    params.width = mTextMaxWidth;
                    mNameTextView.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNameTextView.getLayoutParams();
                    params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    mNameTextView.setLayoutParams(params);
                }
                mNameTextView.setText(mNaviInfo.data.siteName);
                mNameTextView.setTextColor(KZApplication.getInstance().mTextColor);
            }
        }
    }

    @Override
    protected void onResume() {
        // Marks this screen as resumed so loadPushUrl loads push URLs in the current web view.
        ACTIVE = BaseActivity.STATE_RESUMED;
        super.onResume();

    }

    @Override
    protected void onStop() {
        // Once stopped, push URLs start a new main activity instead of loading here.
        ACTIVE = BaseActivity.STATE_STOPPED;
        super.onStop();
    }

    /**
     * Lets callers of goActivityByUrl react after a jump; the argument is true only when a
     * main-site URL was loaded in this web view.
     */
    public interface JumpUrlCallBack {

        /**
         * 跳转url结束后的回调
         *
         * @param isChangeMenuState 是否改变了menu的状态
         */
        void onJump(boolean isChangeMenuState);
    }

    /**
     * 执行跳转动作
     *
     * @param url      待跳转的url
     * @param callBack 回调方法
     * @return 是否在当前webview中加载或scheme处理成功
     */
    protected boolean goActivityByUrl(String url, JumpUrlCallBack callBack) {
        boolean isActive = false;
        // The log line calls callBack.toString(), so callBack must not be null.
        Log.v("methodCalled", "goActivityByUrl: " + " url: " + url + " callBack: " + callBack.toString());
        if (url.startsWith("kuaizhan://")) {
            //kuaizhan scheme需本地处理
            mMainPageClient.onHandleKuaiZhanSchemeUrl(url);
            callBack.onJump(false);
        } else if (url.startsWith("http") || url.startsWith("https")) {
            if (UrlUtils.isClub(url)) {
                Intent intent = new Intent(this, ClubActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                callBack.onJump(false);
            } else if (UrlUtils.isMainUrl(url)) {
                mWebView.loadUrl(url);
                isActive = true;
                //如果是主页点击菜单栏返回的true，因为是选中状态
                callBack.onJump(true);
            } else {
                Intent intent = new Intent(this, OtherActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                callBack.onJump(false);
            }
        } else {
            // Non-web schemes do not invoke the callback; the return value reports whether the
            // page client handled the scheme.
            boolean isSchemeSuccess = mMainPageClient.handleSchemeUrl(url);
            //外部scheme是否跳转成功
            if (isSchemeSuccess) {
                isActive = true;
            } else {
                isActive = false;
            }
        }
        return isActive;
    }

    /**
     * Same routing as goActivityByUrl without the callback; onWebCreate uses the result to decide
     * whether to skip loading the home page.
     */
    protected boolean goActivityByUrlWithoutCallBack(String url) {
        boolean isActive = false;
        if (url.startsWith("kuaizhan://")) {
            //kuaizhan scheme需本地处理
            mMainPageClient.onHandleKuaiZhanSchemeUrl(url);
        } else if (url.startsWith("http") || url.startsWith("https"))
        {
            if (UrlUtils.isClub(url)) {
                Intent intent = new Intent(this, ClubActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else if (UrlUtils.isMainUrl(url)) {
                mWebView.loadUrl(url);
                isActive = true;
            } else {
                Intent intent = new Intent(this, OtherActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        } else {
            boolean isSchemeSuccess = mMainPageClient.handleSchemeUrl(url);
            //外部scheme是否跳转成功
            if (isSchemeSuccess) {
                isActive = true;
            } else {
                isActive = false;
            }
        }
        return isActive;

    }

    /**
     * Any item with an empty icon or an icon starting with "http" turns icons off at once. For
     * example, with three items where the second icon is an http link, the result is false
     * regardless of the config's shouldShowIcon.
     */
    protected void checkIcon(NaviData naviData) {
        //检查icon是否存在，icon不存在或icon是http开头则不显示icon
        for (int i = 0; i < naviData.navaDataDetail.menuItemList.size(); i++) {
            MenuItem menuItem = naviData.navaDataDetail.menuItemList.get(i);
            if (TextUtils.isEmpty(menuItem.icon) || menuItem.icon.startsWith("http")) {
                mShouldShowIcon = false;
                return;
            }
        }
        mShouldShowIcon = naviData.navaDataDetail.shouldShowIcon;
    }

    /**
     * 初始化logLayout的位置，默认是中间，如果吧headerAlign设置为left，则左对齐
     */
    protected void initLogoLayoutPosition() {
        // Only a headerAlign of "left" changes the layout; any other value keeps the logo layout's
        // existing parameters.
        if (mNaviInfo != null
                && mNaviInfo.data != null
                && mNaviInfo.data.navaDataDetail.headerAlign.equals("left")) {

            RelativeLayout.LayoutParams paramLeft = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            paramLeft.addRule(RelativeLayout.CENTER_VERTICAL);
            paramLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The logo layout is vertically centred and pinned to the parent's left edge with a
            // 12dp margin.
            paramLeft.leftMargin = DisplayUtil.dip2px(this, 12F);
            mLogoLayout.setLayoutParams(paramLeft);
        }
    }

    protected void initClickMoreIcon() {
        // Shows the right-side view with a fixed character and the theme text colour.
        mRightTextView.setVisibility(View.VISIBLE);
        mRightTextView.setText("\ue64f");
        mRightTextView.setTextColor(KZApplication.getInstance().mTextColor);
    }

    protected void onMenuItemClick(final List<MenuItem> drawerMenuList, final int position) {
        // The callback runs synchronously inside goActivityByUrl, and for main-site URLs it marks
        // only the clicked item as selected. For other URLs it gets false, and for non-web schemes
        // it is never called, so the selection stays unchanged.
        goActivityByUrl(drawerMenuList.get(position).jumpUrl, new JumpUrlCallBack() {
            @Override
            public void onJump(boolean isChangeMenuState) {
                if (isChangeMenuState) {
                    for (int i = 0; i < drawerMenuList.size(); i++) {
                        if (i == position) {
                            drawerMenuList.get(i).selected = true;
                        } else {
                            drawerMenuList.get(i).selected = false;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A target URL in a new intent is loaded through the inherited loadUrl, with no club or
        // other-activity routing.
        if (intent.getExtras() != null) {
            String targetUrl = intent.getExtras().getString("INTENT_KEY_TARGET_URL");
            if (targetUrl != null) {
                loadUrl(targetUrl);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadPushUrl(SendPushUrlEvent event) {

        // The push click is acknowledged before the URL check, so pushes without a URL are still
        // acknowledged.
        ACK.clickAckServer(event.pushId);
        if (event.url != null) {
            if (ACTIVE == BaseActivity.STATE_RESUMED) {
                loadUrl(event.url);
            } else {
                // When this screen is not resumed, the main activity chosen by config is started
                // with the URL under the same extra key that onWebCreate and onNewIntent read.
                Intent jumpSelfIntent = new Intent(this, findActivityByConfig());
                jumpSelfIntent.putExtra("INTENT_KEY_TARGET_URL", event.url);
                startActivity(jumpSelfIntent);
            }
        }
    }

    public void notifyUrl(String url) {
        // Requires mNaviInfo and its data to be non-null.
        NaviDataDetail naviDataDetail = mNaviInfo.data.navaDataDetail;
        if (naviDataDetail != null) {

            // Both the page URL and each menu URL go through StringUtils.handleUrl before
            // comparison; every matching item is selected, so duplicate menu URLs are all
            // selected.
            url = StringUtils.handleUrl(url);

            for (int i = 0; i < naviDataDetail.menuItemList.size(); i++) {
                String menuUrl = naviDataDetail.menuItemList.get(i).jumpUrl;
                menuUrl = StringUtils.handleUrl(menuUrl);
                if (url.equals(menuUrl)) {
                    naviDataDetail.menuItemList.get(i).selected = true;
                } else {
                    naviDataDetail.menuItemList.get(i).selected = false;
                }
            }
            // Subclasses refresh their navigation views through this hook after the selection
            // flags change.
            notifyNaviStateChanged();
        }
    }

    /**
     * Navi状态改变后，更新view的回调的方法
     */
    protected void notifyNaviStateChanged() {
        // 空实现
    }
}

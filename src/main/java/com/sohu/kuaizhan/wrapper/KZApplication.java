/*
 * Application entry point. onCreate registers the ActivityStack callbacks, loads the site
 * configuration through ConfigManager, copies its values into public fields and the screen size
 * into static fields. It also mirrors the context, home URL, API URL, site id and theme colour
 * into the base library's shared ApplicationProxy. Other code reads these through getInstance(),
 * which is null until onCreate has run.
 */
package com.sohu.kuaizhan.wrapper;

import android.app.Application;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.z8986633618.BuildConfig;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

/**
 * 应用入口：启动时读取站点配置（assets/config.json），填充全局字段。
 */
public class KZApplication extends Application {

    public static final String KEY_COOKIE = "cookie";
    private static final String PACKAGE_PREFIX = "com.sohu.kuaizhan.z";

    private static KZApplication sInstance;

    public static int mScreenWidth;
    public static int mScreenHeight;

    public String siteNavColor;
    public boolean isExternalLink;
    public int mThemeColor;
    public int mTextColor;
    public String mHomeUrl;
    public String mAppname;
    public String mClubUrl;
    public String mSiteId;
    public int mSystemVersion;
    //微信登录回调数据与回跳地址
    public SendAuth.Resp mWxResp;
    public String mWxRedirectUrl;

    public static KZApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityStack());

        // ConfigManager.init must run before getInstance().mConfig is read on the next line.
        ConfigManager.init(this);
        ConfigManager.Config config = ConfigManager.getInstance().mConfig;
        mAppname = config.appName;
        mHomeUrl = config.homeUrl;
        mClubUrl = config.clubUrl;
        siteNavColor = config.navColor;
        isExternalLink = config.externalLink;
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // a malformed theme or text colour stops start-up here.
        mThemeColor = Color.parseColor(config.themeColor);
        mTextColor = Color.parseColor(config.textColor);
        // Drops the first 19 characters, the length of the prefix, without checking that they
        // match it. An application id of com.sohu.kuaizhan.z123 gives site id 123.
        mSiteId = BuildConfig.APPLICATION_ID.substring(PACKAGE_PREFIX.length());
        mSystemVersion = BuildConfig.VERSION_CODE;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        ApplicationProxy proxy = ApplicationProxy.getInstance();
        proxy.mContext = this;
        proxy.mHomeUrl = mHomeUrl;
        proxy.mApiUrl = config.apiUrl;
        proxy.mSiteId = mSiteId;
        proxy.mThemeColor = mThemeColor;
    }

    /**
     * 已保存的登录cookie，没有时返回""
     */
    public String getCookie() {
        return SharedPreferencesUtils.getString(this, KEY_COOKIE, "");
    }
}

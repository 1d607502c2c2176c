/*
 * Eager singleton whose fields the app fills in; readers see null or 0 until it does.
 */
package lib.kuaizhan.sohu.com.baselib;

import android.content.Context;

/**
 * 库模块需要的应用信息，由应用在启动时填入
 */
public class ApplicationProxy {

    private static final ApplicationProxy sInstance = new ApplicationProxy();

    public Context mContext;
    public String mHomeUrl;
    // Retrofit的基础地址，以"/"结尾
    public String mApiUrl;
    public String mSiteId;
    public int mThemeColor;

    public static ApplicationProxy getInstance() {
        return sInstance;
    }
}

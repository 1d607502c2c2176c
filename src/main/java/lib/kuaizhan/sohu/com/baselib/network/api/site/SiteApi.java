/*
 * Lazily created singleton over a Retrofit interface for two site endpoints. One exchanges an
 * authorization code for a token, the other fetches user info by access token. Each public method
 * returns a Call that has not been sent, so nothing here performs a request.
 */
package lib.kuaizhan.sohu.com.baselib.network.api.site;

import lib.kuaizhan.sohu.com.baselib.model.UserInfo;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class SiteApi {

    private static SiteApi sInstance;

    private SiteService mService;

    interface SiteService {
        @GET("site/wx_login")
        Call<String> loginFromWX(@Query("site_id") String siteId, @Query("code") String code);

        @GET("site/user")
        Call<UserInfo> getUserId(@Query("access_token") String token);
    }

    private SiteApi() {
        mService = OkHttpManager.getInstance().getRetrofit().create(SiteService.class);
    }

    /**
     * synchronized so two threads calling this first cannot each build their own service.
     */
    public static synchronized SiteApi getInstance() {
        if (sInstance == null) {
            sInstance = new SiteApi();
        }
        return sInstance;
    }

    /**
     * 用微信授权code登录，返回token
     */
    public Call<String> loginFromWX(String siteId, String code) {
        return mService.loginFromWX(siteId, code);
    }

    public Call<UserInfo> getUserId(String token) {
        return mService.getUserId(token);
    }
}

/*
 * Lazily creates one AppApi holding a Retrofit service for the version check endpoint. The service
 * comes from the shared Retrofit instance. checkVersion returns a Call<Version> that has not been
 * sent, so the caller must enqueue or execute it.
 */
package lib.kuaizhan.sohu.com.baselib.network.api.app;

import lib.kuaizhan.sohu.com.baselib.model.Version;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class AppApi {

    private static AppApi sInstance;

    private AppService mService;

    interface AppService {
        @GET("app/version")
        Call<Version> checkVersion(@Query("site_id") String siteId);
    }

    private AppApi() {
        mService = OkHttpManager.getInstance().getRetrofit().create(AppService.class);
    }

    /**
     * synchronized makes concurrent first calls create only one instance and one service proxy.
     */
    public static synchronized AppApi getInstance() {
        if (sInstance == null) {
            sInstance = new AppApi();
        }
        return sInstance;
    }

    public Call<Version> checkVersion(String siteId) {
        return mService.checkVersion(siteId);
    }
}

/*
 * Lazy singleton holding two OkHttp clients and one Retrofit instance. The page client is derived
 * from the normal one, and Retrofit wraps the normal client.
 */
package lib.kuaizhan.sohu.com.baselib.network;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * normal client用于接口请求；page client不跟随重定向，由调用方自己读取302
 */
public class OkHttpManager {

    private static OkHttpManager sInstance;

    private OkHttpClient mNormalClient;
    private OkHttpClient mPageClient;
    private Retrofit mRetrofit;

    private OkHttpManager() {
        mNormalClient = new OkHttpClient();
        // newBuilder shares the normal client's connection pool and dispatcher, changing only
        // redirect handling.
        mPageClient = mNormalClient.newBuilder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
    }

    public static synchronized OkHttpManager getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpManager();
        }
        return sInstance;
    }

    public OkHttpClient getNormalClient() {
        return mNormalClient;
    }

    public OkHttpClient getPageClient() {
        return mPageClient;
    }

    /**
     * 接口地址上的Retrofit，各个Api共用
     */
    public synchronized Retrofit getRetrofit() {
        if (mRetrofit == null) {
            // Built on the first call from the mApiUrl current at that moment, so mApiUrl must be
            // set before then, and later changes are not picked up. Retrofit requires that base
            // URL to end with "/".
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(ApplicationProxy.getInstance().mApiUrl)
                    .client(mNormalClient)
                    .addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance()))
                    .build();
        }
        return mRetrofit;
    }
}

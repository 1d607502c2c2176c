/*
 * Lazily created singleton holding a Retrofit service for the live data endpoint. getLiveData
 * sends the request asynchronously, with site id and stream name as query parameters, and reports
 * the outcome only through the given ResultCallback; no Call is returned.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class LiveRequestApi {

    private static LiveRequestApi sInstance;

    private LiveService mService;

    interface LiveService {
        @GET("live/data")
        Call<LiveData> getLiveData(@Query("site_id") String siteId, @Query("stream_name") String streamName);
    }

    private LiveRequestApi() {
        mService = OkHttpManager.getInstance().getRetrofit().create(LiveService.class);
    }

    /**
     * synchronized so the service proxy is created once even under concurrent first access.
     */
    public static synchronized LiveRequestApi getInstance() {
        if (sInstance == null) {
            sInstance = new LiveRequestApi();
        }
        return sInstance;
    }

    public void getLiveData(String siteId, String streamName, ResultCallback<LiveData> callback) {
        // enqueue runs the request off the calling thread, so the result or failure is seen only
        // in the callback.
        mService.getLiveData(siteId, streamName).enqueue(callback);
    }
}

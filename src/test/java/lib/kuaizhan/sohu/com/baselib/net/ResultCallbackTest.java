/*
 * Sends three real asynchronous requests to SiteServer and records which ResultCallback hook each
 * one reaches. The published version arrives through onSuccess, an unknown user id goes through
 * onResponseFailure with its HTTP status, and a missing live stream goes through onFailure as an
 * HttpException. The test waits until all three results have arrived, then checks them.
 */
package lib.kuaizhan.sohu.com.baselib.net;

import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lib.kuaizhan.sohu.com.baselib.model.UserInfo;
import lib.kuaizhan.sohu.com.baselib.model.Version;
import lib.kuaizhan.sohu.com.baselib.network.api.app.AppApi;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.livemodule.live.LiveRequestApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import standin.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultCallbackTest {

    /**
     * A concurrent map, because the calls complete off the test thread. Each key ("success",
     * "response", "failure") is written by one hook only.
     */
    private final Map<String, Object> mResults = new ConcurrentHashMap<>();

    @Test
    public void successResponseFailureAndFailure() throws Exception {
        // Starts the server once for the whole JVM and publishes version 99, which the version
        // check is expected to return.
        SiteServer.start().publishVersion(99, "9.9", "https://localhost:18986/a.apk");
        AppApi.getInstance().checkVersion("1").enqueue(new Recorder<Version>());
        // The test expects a 401 here; SiteServer gives a 401 for a user lookup only when the
        // token is unknown. Overriding the hook records the status instead of passing the call on
        // to onFailure.
        SiteApi.getInstance().getUserId("unknown").enqueue(new Recorder<UserInfo>() {
            @Override
            public void onResponseFailure(Response<UserInfo> response) {
                mResults.put("response", response.code());
            }
        });
        // default onResponseFailure hands over to onFailure
        LiveRequestApi.getInstance().getLiveData("1", "missing", new Recorder<>());
        // Polls at most 200 × 50 ms = 10 s and stops as soon as all three keys are present. Idling
        // the main looper runs any callbacks posted to it.
        for (int i = 0; i < 200 && mResults.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(99, ((Version) mResults.get("success")).versioncode);
        assertEquals(401, mResults.get("response"));
        assertEquals(404, ((HttpException) mResults.get("failure")).code());
    }

    /**
     * A non-static inner class, so that every hook writes to this test's mResults.
     */
    private class Recorder<T> extends ResultCallback<T> {
        @Override
        protected void onSuccess(T data) {
            mResults.put("success", data);
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            mResults.put("failure", t);
        }
    }
}

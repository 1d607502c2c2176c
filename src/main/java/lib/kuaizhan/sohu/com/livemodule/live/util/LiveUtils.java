/*
 * Fetches a user's info from the live/user endpoint and reports it through a one-method callback.
 * A network failure is turned into a null result instead of an error.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class LiveUtils {

    interface UserService {
        @GET("live/user")
        Call<UserOtherInfo> getUserInfo(@Query("user_id") String userId);
    }

    /**
     * 取主播的信息，失败时回调null
     */
    public static void getUserInfo(String ownerId, final UserInfoCallBack callBack) {
        // A new service proxy is created on every call rather than kept.
        OkHttpManager.getInstance().getRetrofit().create(UserService.class)
                .getUserInfo(ownerId)
                .enqueue(new ResultCallback<UserOtherInfo>() {
                    @Override
                    protected void onSuccess(UserOtherInfo data) {
                        callBack.onGetUserInfo(data);
                    }

                    @Override
                    public void onFailure(Call<UserOtherInfo> call, Throwable t) {
                        super.onFailure(call, t);
                        // super.onFailure runs first so ResultCallback's own failure handling
                        // still happens before the caller receives null.
                        callBack.onGetUserInfo(null);
                    }
                });
    }

    public interface UserInfoCallBack {
        void onGetUserInfo(UserOtherInfo userInfo);
    }
}

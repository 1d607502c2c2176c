/*
 * Base Retrofit callback that sorts results so that subclasses only implement onSuccess. Failure
 * handling by default just logs.
 */
package lib.kuaizhan.sohu.com.baselib.net;

import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 成功且有数据的应答交给onSuccess，其他应答交给onResponseFailure，请求失败交给onFailure
 */
public abstract class ResultCallback<T> implements Callback<T> {

    private static final String TAG = "ResultCallback";

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A 2xx response with a null body, such as 204, counts as a failure.
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else {
            onResponseFailure(response);
        }
    }

    protected abstract void onSuccess(T data);

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        LogUtils.e(TAG, "request failed: " + t);
    }

    /**
     * 默认按请求失败处理
     */
    public void onResponseFailure(Response<T> response) {
        // The call is passed as null, so an override of onFailure must accept a null call. The
        // HttpException carries the response's code.
        onFailure(null, new HttpException(response));
    }
}

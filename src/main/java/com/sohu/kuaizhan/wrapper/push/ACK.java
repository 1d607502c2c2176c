/*
 * Reports a push click by POSTing the push id as form field push_id to mApiUrl + "push/ack". The
 * call is queued on OkHttp's own threads, so the method returns at once.
 */
package com.sohu.kuaizhan.wrapper.push;

import java.io.IOException;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 推送点击回执
 */
public class ACK {

    private static final String TAG = "ACK";

    /**
     * 异步向接口报告推送被点击
     */
    public static void clickAckServer(String pushId) {
        Request request = new Request.Builder()
                .url(ApplicationProxy.getInstance().mApiUrl + "push/ack")
                .post(new FormBody.Builder().add("push_id", pushId).build())
                .build();
        OkHttpManager.getInstance().getNormalClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged and are not retried.
                LogUtils.e(TAG, "ack failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status is not checked. Closing the response is still needed to release its
                // connection.
                response.close();
            }
        });
    }
}

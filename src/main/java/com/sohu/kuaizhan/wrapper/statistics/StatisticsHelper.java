/*
 * Reports one app start to mApiUrl + "stat/start", sending the site id and installed version code
 * as form fields and blocking until the server answers.
 */
package com.sohu.kuaizhan.wrapper.statistics;

import com.sohu.kuaizhan.wrapper.KZApplication;

import java.io.IOException;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 启动统计
 */
public class StatisticsHelper {

    private static final String TAG = "StatisticsHelper";

    /**
     * 向接口报告一次启动（站点id、版本），等待应答，需在工作线程调用
     */
    public void onApplicationCreate() {
        KZApplication app = KZApplication.getInstance();
        Request request = new Request.Builder()
                .url(ApplicationProxy.getInstance().mApiUrl + "stat/start")
                .post(new FormBody.Builder()
                        .add("site_id", app.mSiteId)
                        .add("version", String.valueOf(app.mSystemVersion))
                        .build())
                .build();
        // execute blocks the calling thread, which is why a worker thread is required.
        // Try-with-resources closes the response, and any HTTP code, error or not, is only logged.
        try (Response response = OkHttpManager.getInstance().getNormalClient().newCall(request).execute()) {
            LogUtils.i(TAG, "start reported: " + response.code());
        } catch (IOException e) {
            LogUtils.e(TAG, "start report failed: " + e);
        }
    }
}

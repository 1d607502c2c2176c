/*
 * Static hook that takes an Activity's result arguments; callers treat true as consumed, and the
 * shown body returns false for every input.
 */
package com.sohu.kuaizhan.web_core.api;

import android.app.Activity;
import android.content.Intent;

/**
 * <p>Description:
 * WardenApiDelegate
 * 把Activity结果交给页面发起的请求。目前页面没有能启动Activity的接口，
 * 所以没有待交付的请求，结果一律交还给Activity自己处理。
 */
public class WardenApiDelegate {

    /**
     * @return true 结果已交给页面发起的请求
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}

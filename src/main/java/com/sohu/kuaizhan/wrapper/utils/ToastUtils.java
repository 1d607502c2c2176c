/*
 * Shows a short toast using the application context, so no Activity is needed.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.widget.Toast;

import com.sohu.kuaizhan.wrapper.KZApplication;

public class ToastUtils {

    //需在主线程调用
    public static void showMessage(String message) {
        Toast.makeText(KZApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Dialog helpers: a notice dialog with one detail button, a generic two-button prompt, and a
 * spinner dialog that is returned unshown.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.sohu.kuaizhan.wrapper.R;

import lib.kuaizhan.sohu.com.baselib.model.Notice;

/**
 * 公告、双按钮与加载对话框
 */
public class DialogUtils {

    /**
     * 公告对话框：标题与内容，按钮交给listener处理
     */
    public static void showNoticeDialog(Activity activity, Notice notice, final View.OnClickListener listener) {
        // notice must not be null because its title and content are read here. The DialogInterface
        // click is adapted to the View listener by passing it the positive Button, and the
        // AlertDialog closes itself after the click.
        new AlertDialog.Builder(activity)
                .setTitle(notice.title)
                .setMessage(notice.content)
                .setPositiveButton(R.string.notice_detail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .show();
    }

    /**
     * Either listener may be null, in which case that button only closes the dialog; VersionUtils
     * passes null for the negative one.
     */
    public static void showDoubleButtonDialog(Context context, String title, String message,
                                              String positive, String negative,
                                              DialogInterface.OnClickListener onPositive,
                                              DialogInterface.OnClickListener onNegative) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative)
                .show();
    }

    public static Dialog createLoadingDialog(Context context, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, otherwise the window
        // throws. Showing and dismissing the dialog is left to the caller.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(cancelable);
        return dialog;
    }
}

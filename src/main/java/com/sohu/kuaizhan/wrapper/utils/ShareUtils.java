/*
 * Shares text through the system chooser.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：交给系统分享面板
 */
public class ShareUtils {

    /**
     * @param option 调用方传入的选项，系统分享面板不区分，未使用
     */
    public static void showShareDialog(Activity activity, String title, String content, String url,
                                       boolean option) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The shared text is content and url on separate lines. title is used both as the subject
        // and as the chooser heading.
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}

/*
 * Checks that BottomBarActivity shows the notice from ConfigManager's config as a dialog at
 * startup only while the current time lies between the notice's start and end. It also checks that
 * the dialog's positive button loads the notice link into the activity's WebView. Each window is
 * run in turn: the Notice is put on the config, a new activity is started, and every shown dialog
 * whose message equals the notice content is counted.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;

import lib.kuaizhan.sohu.com.baselib.model.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void noticeShownOnlyInsideItsWindowAndItsButtonLoadsItsLink() {
        long h = 3600000, now = System.currentTimeMillis();
        // Three cases: one window that spans now (an hour either side) expects one dialog. A
        // window starting in an hour and a window that ended an hour ago expect none.
        long[][] windows = {{-h, h, 1}, {h, 2 * h, 0}, {-2 * h, -h, 0}}; // start, end (from now), shown
        for (long[] w : windows) {
            Notice notice = new Notice();
            // The content differs for each window ("n-3600000", "n3600000", "n-7200000"), so a
            // message match can only come from this window's notice and not from dialogs of
            // earlier iterations.
            notice.content = "n" + w[0];
            notice.startTime = now + w[0];
            notice.endTime = now + w[1];
            notice.notice_link = "https://localhost:18986/page/notice";
            assertEquals(notice.content, w[2], noticesShownAtStart(notice));
        }
    }

    private static int noticesShownAtStart(Notice notice) {
        // The notice is set before setupActivity, so it is already in place while the activity is
        // created, started and resumed.
        ConfigManager.getInstance().mConfig.notice = notice;
        BottomBarActivity activity = Robolectric.setupActivity(BottomBarActivity.class);
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (message != null && notice.content.contentEquals(message.getText())) {
                count++;
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Runs the tasks queued on the main looper, so anything the click posted has run
                // before the WebView URL is read.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(notice.notice_link, activity.getWebView().getUrl());
            }
        }
        return count;
    }
}

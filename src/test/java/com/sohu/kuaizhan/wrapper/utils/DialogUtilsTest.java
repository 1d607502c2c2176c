package com.sohu.kuaizhan.wrapper.utils;

import android.app.Dialog;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;

import lib.kuaizhan.sohu.com.baselib.model.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void noticeShownOnlyInsideItsWindow() {
        long h = 3600000, now = System.currentTimeMillis();
        long[][] windows = {{-h, h, 1}, {h, 2 * h, 0}, {-2 * h, -h, 0}}; // start, end (from now), shown
        for (long[] w : windows) {
            Notice notice = new Notice();
            notice.content = "n" + w[0];
            notice.startTime = now + w[0];
            notice.endTime = now + w[1];
            assertEquals(notice.content, w[2], noticesShownAtStart(notice));
        }
    }

    private static int noticesShownAtStart(Notice notice) {
        ConfigManager.getInstance().mConfig.notice = notice;
        Robolectric.buildActivity(BottomBarActivity.class).setup();
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            count += message != null && notice.content.contentEquals(message.getText()) ? 1 : 0;
        }
        return count;
    }
}

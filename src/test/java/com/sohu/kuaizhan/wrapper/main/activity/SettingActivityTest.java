/*
 * Checks SettingActivity's version, cache and push rows. The version test publishes a version on
 * SiteServer and polls until the row reads either the is-newest text or the new-version text, then
 * follows the update dialog to a download intent. The cache test writes a file into the app cache,
 * waits for its size, clears it and checks the toasts. The push test shows that the switch state
 * survives into a new activity and toggles KzPush.mPaused.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kzpush.api.KzPush;

import java.io.FileOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SiteServer;

import static com.sohu.kuaizhan.wrapper.Host.HOME;
import static com.sohu.kuaizhan.wrapper.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void versionRowSaysNewestOrOffersTheDownload() throws Exception {
        SiteServer server = SiteServer.start();
        // With 13 published, the row must read the is-newest string, so the installed build counts
        // as not older than version 13.
        server.publishVersion(13, "4.4.1", HOME + "/files/app-13.apk");
        SettingActivity current = Robolectric.setupActivity(SettingActivity.class);
        await(() -> current.getString(R.string.is_newest_version).equals(text(current, R.id.tv_new_version)));

        // Publishing 14 makes a fresh activity offer it, with "4.5.0" formatted into the
        // new_version string.
        server.publishVersion(14, "4.5.0", HOME + "/files/app-14.apk");
        SettingActivity older = Robolectric.setupActivity(SettingActivity.class);
        await(() -> older.getString(R.string.new_version, "4.5.0").equals(text(older, R.id.tv_new_version)));
        older.findViewById(R.id.layout_update).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work, so the intent from the positive button has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(older).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(HOME + "/files/app-14.apk", download.getDataString());
    }

    @Test
    public void cacheRowShowsClearsAndSaysWhenEmpty() throws Exception {
        // 2048 bytes in the cache directory must show as 2.0KB, that is, 2048 / 1024 with one
        // decimal.
        File kept = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "kept");
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write(new byte[2048]);
        }
        SettingActivity shown = Robolectric.setupActivity(SettingActivity.class);
        // await polls until the row text matches, since the size may be filled in after setup
        // returns.
        await(() -> "2.0KB".equals(text(shown, R.id.tv_cache)));
        shown.findViewById(R.id.layout_clear_cache).performClick();
        // After clearing, the row must read 0KB and the finish toast must appear; both are checked
        // together in one poll.
        await(() -> "0KB".equals(text(shown, R.id.tv_cache))
                && shown.getString(R.string.cache_clear_finish).equals(ShadowToast.getTextOfLatestToast()));
        // A second clear with nothing left shows the cache_is_null toast instead.
        shown.findViewById(R.id.layout_clear_cache).performClick();
        assertEquals(shown.getString(R.string.cache_is_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushSwitchKeepsItsStateAndPausesPush() {
        // The switch starts checked.
        SwitchCompat push = (SwitchCompat) Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.sw_push);
        assertTrue(push.isChecked());
        push.setChecked(false);
        assertTrue(KzPush.mPaused);
        // A new activity reads the unchecked state back, and checking it again clears
        // KzPush.mPaused.
        push = (SwitchCompat) Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.sw_push);
        assertFalse(push.isChecked());
        push.setChecked(true);
        assertFalse(KzPush.mPaused);
    }
}

/*
 * Drives an OtherActivity opened on a shop item page through three behaviours of the web screen. A
 * download callback from the web view starts a VIEW intent for the file. The first row of the
 * top-right popup menu starts a chooser whose wrapped share intent carries the page title and URL.
 * The placeholder image is shown with a drawable while the activity is stopped, and is hidden and
 * cleared on return, so the assertions depend on the order in which the controller steps the
 * lifecycle.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.view.ViewGroup;

import com.sohu.kuaizhan.wrapper.Host;
import com.sohu.kuaizhan.wrapper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.sohu.kuaizhan.wrapper.Host.HOME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest {

    @Test
    public void downloadShareAndPlaceholder() {
        ActivityController<OtherActivity> controller = Robolectric.buildActivity(OtherActivity.class,
                new Intent().putExtra("url", HOME + "/shop/item-1.html")).setup();
        OtherActivity activity = controller.get();

        // The listener is taken from the shadow of the activity's web view and called directly, as
        // the web view would for an .apk link; the started intent must carry that same URL as its
        // data.
        Host.web(activity.getWebView()).getDownloadListener()
                .onDownloadStart(HOME + "/files/a.apk", "agent", "", "application/vnd.android.package-archive", 3);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(HOME + "/files/a.apk", download.getDataString());

        activity.findViewById(R.id.tv_right_drawer).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        // The share row starts a chooser, and the real share intent sits inside it under
        // EXTRA_INTENT, so it is unwrapped before the checks.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String title = activity.getWebView().getTitle();
        assertEquals(title, share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text joins title and URL with a newline, for example the page title, then a line
        // break, then HOME + "/shop/item-1.html".
        assertEquals(title + "\n" + HOME + "/shop/item-1.html",
                share.getStringExtra(Intent.EXTRA_TEXT));

        ImageView placeholder = (ImageView) activity.findViewById(R.id.placeholder);
        // Stopping must make the placeholder visible with an image set; the later restart, start
        // and resume must hide it and drop the image.
        controller.pause().stop();
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertNotNull(placeholder.getDrawable());
        controller.restart().start().resume();
        assertEquals(View.GONE, placeholder.getVisibility());
        assertNull(placeholder.getDrawable());
        // A second activity on the home URL is only created, started and stopped with no assertion
        // after it, so it passes as long as that lifecycle does not throw.
        Robolectric.buildActivity(OtherActivity.class, new Intent().putExtra("url", HOME)).create().start().stop();
    }
}

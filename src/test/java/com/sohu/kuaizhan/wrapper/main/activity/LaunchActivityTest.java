/*
 * Covers the launch flow: the splash screen, the guide pager on a first launch, and the jump to
 * BottomBarActivity, or to an ad page when the splash ad is tapped. launchAfterSplash sets up
 * LaunchActivity and advances the main looper by 1.5 seconds so the splash delay elapses. In the
 * second test, the first launchAfterSplash call only serves as the first launch, so the next one
 * counts as a later launch.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void firstLaunchShowsGuideWhoseLastPageDragsToMainScreen() {
        LaunchActivity launch = launchAfterSplash();
        ViewPager pager = (ViewPager) launch.findViewById(R.id.guide_pager);
        // Jumps without animation to the last guide page, then drags left by 100 pixels (x from
        // 500 to 400) over 10 ms; on the last page, that swipe must lead to the main screen.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400, 300, 0));
        assertMainScreenStarted(launch);
    }

    @Test
    public void laterLaunchesGoFromSplashToMainScreenOrTappedAd() {
        launchAfterSplash();
        assertMainScreenStarted(launchAfterSplash());

        String adUrl = "https://localhost:18986/page/ad";
        ConfigManager.getInstance().mConfig.splashAdUrl = adUrl;
        // With splashAdUrl set, the launch shows a fragment in R.id.root; tapping its view starts
        // an activity whose ad_url extra is that URL.
        LaunchActivity ad = Robolectric.setupActivity(LaunchActivity.class);
        ad.getFragmentManager().findFragmentById(R.id.root).getView().performClick();
        assertEquals(adUrl, shadowOf(ad).getNextStartedActivity().getStringExtra("ad_url"));
    }

    private static LaunchActivity launchAfterSplash() {
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        // Advances the main looper by 1500 ms so delayed splash work runs before the caller checks
        // started activities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return launch;
    }

    private static void assertMainScreenStarted(LaunchActivity launch) {
        // The next started activity must be BottomBarActivity, and the launch screen must be
        // finishing.
        assertEquals(BottomBarActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }
}

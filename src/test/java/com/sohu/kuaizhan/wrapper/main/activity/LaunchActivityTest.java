package com.sohu.kuaizhan.wrapper.main.activity;

import android.os.Looper;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;
import com.sohu.kuaizhan.wrapper.main.fragment.GuideFragment;
import com.sohu.kuaizhan.wrapper.main.fragment.SplashFragment;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.SiteServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void splashLeadsToGuideOnFirstLaunchThenToMainScreen() {
        SiteServer.start();
        LaunchActivity first = Robolectric.setupActivity(LaunchActivity.class);
        idle(1400);
        assertTrue(first.getFragmentManager().findFragmentById(R.id.root) instanceof SplashFragment);
        idle(100);
        assertTrue(first.getFragmentManager().findFragmentById(R.id.root) instanceof GuideFragment);

        LaunchActivity later = Robolectric.setupActivity(LaunchActivity.class);
        idle(1500);
        assertEquals(BottomBarActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());

        ConfigManager.getInstance().mConfig.splashAdUrl = "https://localhost:18986/page/ad";
        LaunchActivity ad = Robolectric.setupActivity(LaunchActivity.class);
        ad.getFragmentManager().findFragmentById(R.id.root).getView().performClick();
        assertEquals("https://localhost:18986/page/ad", shadowOf(ad).getNextStartedActivity().getStringExtra("ad_url"));
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

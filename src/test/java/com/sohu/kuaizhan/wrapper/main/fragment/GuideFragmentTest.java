package com.sohu.kuaizhan.wrapper.main.fragment;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.LaunchActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideFragmentTest {

    @Test
    public void leftDragOnLastPageOpensMainScreen() {
        Activity launch = Robolectric.setupActivity(LaunchActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ViewPager pager = (ViewPager) launch.findViewById(R.id.guide_pager);
        assertEquals(2, pager.getAdapter().getCount());
        dragLeft(pager);
        assertNull(shadowOf(launch).getNextStartedActivity());

        pager.setCurrentItem(1, false);
        dragLeft(pager);
        assertEquals(BottomBarActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    private static void dragLeft(ViewPager pager) {
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400, 300, 0));
    }
}

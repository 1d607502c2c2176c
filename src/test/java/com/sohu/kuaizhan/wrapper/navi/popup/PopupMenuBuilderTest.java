/*
 * Walks the five rows of the top-right popup menu on BottomBarActivity in order, checking share,
 * account page, reload, home and settings. Row 0 closes the window, and the later rows are clicked
 * on that same closed window, so each check relies on a row's handler still firing.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.SettingActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SiteServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuBuilderTest {

    @Test
    public void topRightEntriesReachTheirActions() {
        SiteServer.start();
        BottomBarActivity activity = Robolectric.setupActivity(BottomBarActivity.class);
        KWebView webView = (KWebView) activity.findViewById(R.id.webview);
        activity.findViewById(R.id.tv_right_drawer).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ViewGroup rows = (ViewGroup) window.getContentView();

        // Row 0 dismisses the popup and starts a share chooser.
        rows.getChildAt(0).performClick();
        assertFalse(window.isShowing());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        rows.getChildAt(1).performClick();
        assertEquals("https://localhost:18986/auth/me", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // Row 2 must reload the current page exactly once.
        rows.getChildAt(2).performClick();
        assertEquals(1, shadowOf((WebView) webView.getView()).getReloadInvocations());
        // Loading a news page first makes it visible that row 3 navigates to the site root.
        webView.loadUrl("https://localhost:18986/page/news");
        rows.getChildAt(3).performClick();
        assertEquals("https://localhost:18986", webView.getUrl());
        // Row 4 opens SettingActivity.
        rows.getChildAt(4).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks the bottom tab bar of BottomBarActivity against the menu items on the shared config while
 * SiteServer is running. The bar holds five children. Tapping a tab loads its item's page and
 * moves the selected flag to that item, and the last child opens a popup whose first row is the
 * fifth item.
 */
package com.sohu.kuaizhan.wrapper.navi;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import standin.SiteServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BottomNaviBarTest {

    @Test
    public void tabsLoadAndSelectTheirPagesAndMoreOpensTheRest() {
        SiteServer.start();
        List<MenuItem> items = ConfigManager.getInstance().mNavInfo.data.navaDataDetail.menuItemList;
        BottomBarActivity activity = Robolectric.setupActivity(BottomBarActivity.class);
        KWebView webView = (KWebView) activity.findViewById(R.id.webview);
        // The tab row sits two ViewGroup levels below bottom_frame: the first child of its first
        // child.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottom_frame)).getChildAt(0)).getChildAt(0);
        assertEquals(5, bar.getChildCount());

        // Tab 1 loads the news page and takes the selection away from item 0.
        bar.getChildAt(1).performClick();
        assertEquals("https://localhost:18986/page/news", webView.getUrl());
        assertTrue(items.get(1).selected);
        assertFalse(items.get(0).selected);

        // Child 4 opens the popup instead of loading a page; clicking the popup's first row loads
        // the about page, selects item 4 and clears item 1.
        bar.getChildAt(4).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        ((ViewGroup) ((ViewGroup) more.getContentView()).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("https://localhost:18986/page/about", webView.getUrl());
        assertTrue(items.get(4).selected);
        assertFalse(items.get(1).selected);
    }
}

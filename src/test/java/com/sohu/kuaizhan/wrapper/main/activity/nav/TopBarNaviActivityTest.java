/*
 * Verifies that the navigation type on the shared config selects the main screen class, and that
 * each screen's menu opens pages. For types 2, 5 and 6, findActivityByConfig must return
 * DrawerActivity, PopUpGridActivity and PopUpListActivity in turn. The test then opens the left
 * menu, which is either a drawer list in the layout or a popup window, clicks an item, and checks
 * that the web view loaded the item's jumpUrl and marked it selected. Type 0 maps to
 * OldNaviActivity, whose title view follows the page title.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.Host;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviDataDetail;
import standin.SiteServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopBarNaviActivityTest {

    @Test
    public void drawerGridAndListScreensOpenItemsThroughTheirMenus() {
        SiteServer.start();
        NaviDataDetail detail = ConfigManager.getInstance().mNavInfo.data.navaDataDetail;
        List<MenuItem> items = detail.menuItemList;
        int[] types = {2, 5, 6};
        Class<? extends Activity>[] screens = new Class[]{DrawerActivity.class, PopUpGridActivity.class, PopUpListActivity.class};
        for (int i = 0; i < types.length; i++) {
            // Writes the type into the singleton config before asking which screen it selects.
            detail.type = types[i];
            assertEquals(screens[i], BaseMainActivity.findActivityByConfig());
            Activity activity = Robolectric.setupActivity(screens[i]);
            activity.findViewById(R.id.tv_left_drawer).performClick();
            // One second of looper time lets the drawer or popup finish opening.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AbsListView menu = (AbsListView) activity.findViewById(R.id.drawer_list);
            // Drawer screens have drawer_list in their layout and popup screens do not, so a null
            // result means the list is taken from the latest popup window.
            if (menu == null) {
                PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                assertTrue(window.isShowing());
                menu = (AbsListView) window.getContentView();
            } else {
                DrawerLayout drawer = (DrawerLayout) menu.getParent();
                drawer.computeScroll(); // Robolectric draws no frames: settle the slide
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(drawer.isDrawerOpen(menu));
            }
            // Clicks positions 3, 4 and 5 for the three screens, so the menu must hold at least
            // six items.
            int position = i + 3;
            shadowOf(menu).performItemClick(position);
            assertEquals(items.get(position).jumpUrl, ((KWebView) activity.findViewById(R.id.webview)).getUrl());
            assertTrue(items.get(position).selected);
        }
    }

    @Test
    public void oldNavigationShowsThePageTitle() {
        ConfigManager.getInstance().mNavInfo.data.navaDataDetail.type = 0;
        // The cast holds only because type 0 makes findActivityByConfig return OldNaviActivity.
        OldNaviActivity activity = (OldNaviActivity) Robolectric.setupActivity(BaseMainActivity.findActivityByConfig());
        // The chrome client is called with a null view; only the title text matters for this
        // check.
        Host.web(activity.getWebView()).getWebChromeClient().onReceivedTitle(null, "资讯");
        assertEquals("资讯", ((android.widget.TextView) activity.findViewById(R.id.tv_name)).getText().toString());
    }
}

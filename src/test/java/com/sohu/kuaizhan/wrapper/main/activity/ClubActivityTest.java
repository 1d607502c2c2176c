/*
 * Checks how ClubActivity's top bar responds to page calls and to event-bus events. setUp calls
 * Host.newEventBus, sets a logo URL on the shared nav config, and then opens the activity on the
 * club URL, so each test starts from the same shadowed web view. The tests compare the title text
 * and the visibility of the bar icons, and read the last JavaScript the web view evaluated to see
 * which callback a tap fired.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.Host;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.event.ClubV1Event;
import com.sohu.kuaizhan.wrapper.event.ReceiveTitleEvent;
import com.sohu.kuaizhan.wrapper.event.RefreshEvent;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.wrapper.utils.InJavaScriptLocalObj;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.sohu.kuaizhan.wrapper.Host.HOME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ClubActivityTest {

    private ClubActivity mActivity;
    private ShadowWebView mWeb;

    @Before
    public void setUp() {
        Host.newEventBus();
        // ConfigManager is a singleton, so this value is shared state, and it is set before the
        // activity is built.
        ConfigManager.getInstance().mNavInfo.data.logoUrl = HOME + "/files/logo.png";
        mActivity = Robolectric.buildActivity(ClubActivity.class,
                new Intent().putExtra("url", HOME + "/club")).setup().get();
        mWeb = Host.web(mActivity.getWebView());
    }

    /**
     * Reads the current top-bar title from tv_comm_name.
     */
    private String title() {
        return ((TextView) mActivity.findViewById(R.id.tv_comm_name)).getText().toString();
    }

    private int shown(int id) {
        return mActivity.findViewById(id).getVisibility();
    }

    @Test
    public void pageSetsTheTopBarAndItsCallbacks() {
        // Before setCommNav names any callbacks, tapping search and drawer must evaluate no script
        // at all.
        mActivity.findViewById(R.id.iv_search).performClick();
        mActivity.findViewById(R.id.iv_drawer).performClick();
        assertNull(mWeb.getLastEvaluatedJavascript());

        // Type 1 shows the search and site icons and hides the back arrow; the 13-character title
        // is cut to its first 12 characters plus "...".
        mActivity.setCommNav(1, "一二三四五六七八九十一二三", "onSearch", "onDrawer");
        assertEquals("一二三四五六七八九十一二...", title());
        assertEquals(View.VISIBLE, shown(R.id.iv_search));
        assertEquals(View.VISIBLE, shown(R.id.iv_site));
        assertEquals(View.GONE, shown(R.id.iv_back_arrow));
        mActivity.findViewById(R.id.iv_search).performClick();
        // The registered callback name is called with a null argument.
        assertEquals("onSearch(null)", mWeb.getLastEvaluatedJavascript());
        mActivity.findViewById(R.id.iv_drawer).performClick();
        assertEquals("onDrawer(null)", mWeb.getLastEvaluatedJavascript());

        // Type 2 with null callbacks flips the bar, hiding search and site and showing the back
        // arrow; a 2-character title is kept whole.
        mActivity.setCommNav(2, "帖子", null, null);
        assertEquals("帖子", title());
        assertEquals(View.GONE, shown(R.id.iv_search));
        assertEquals(View.GONE, shown(R.id.iv_site));
        assertEquals(View.VISIBLE, shown(R.id.iv_back_arrow));
    }

    @Test
    public void eventsSetTitleNavigationAndRefresh() {
        // A ClubV1Event swaps the drawer icon for the back arrow.
        EventBus.getDefault().post(new ClubV1Event());
        assertEquals(View.GONE, shown(R.id.iv_drawer));
        assertEquals(View.VISIBLE, shown(R.id.iv_back_arrow));
        // A title event goes through the same 12-character cut as setCommNav.
        EventBus.getDefault().post(new ReceiveTitleEvent("一二三四五六七八九十一二三"));
        assertEquals("一二三四五六七八九十一二...", title());
        // A posted plain String is taken as a title, so the empty string clears it.
        EventBus.getDefault().post("");
        assertEquals("", title());
        ((InJavaScriptLocalObj) mWeb.getJavascriptInterface("java_obj")).showSource("<title>Q&amp;A 区</title>");
        // showSource on the java_obj interface takes the text of the title tag from the page HTML
        // and unescapes entities, so &amp; becomes &.
        assertEquals("Q&A 区", title());
        EventBus.getDefault().post(new RefreshEvent());
        // A RefreshEvent must reload the web view exactly once.
        assertEquals(1, mWeb.getReloadInvocations());
    }
}

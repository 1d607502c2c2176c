/*
 * Checks how BaseMainActivity.findActivityByConfig picks the main screen class from application
 * settings. It covers the site id and default, each nav type from 0 to 7 in turn, then an external
 * link flag and a site nav color that take precedence over the type.
 */
package com.sohu.kuaizhan.wrapper;

import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KZApplicationTest {

    @Test
    public void settingsPickTheMainScreen() {
        KZApplication app = KZApplication.getInstance();
        assertEquals("8986633618", app.mSiteId);
        assertEquals("BottomBar", mainScreen());
        // The array index is the nav type; for example, type 4 must give BottomBarActivity, and
        // types 0 and 7 both give OldNaviActivity.
        String[] expected = "OldNavi Drawer Drawer Drawer BottomBar PopUpGrid PopUpList OldNavi".split(" ");
        for (int type = 0; type < expected.length; type++) {
            ConfigManager.getInstance().mNavInfo.data.navaDataDetail.type = type;
            assertEquals("type " + type, expected[type], mainScreen());
        }
        // With type still 7 from the loop, the external link flag alone must switch to
        // NoneNaviActivity. Setting a nav color on top must return to OldNaviActivity, so the
        // color outranks the flag.
        app.isExternalLink = true;
        assertEquals("NoneNavi", mainScreen());
        app.siteNavColor = "#000000";
        assertEquals("OldNavi", mainScreen());
    }

    private static String mainScreen() {
        // Drops "Activity" from the simple name, so BottomBarActivity compares as "BottomBar".
        return BaseMainActivity.findActivityByConfig().getSimpleName().replace("Activity", "");
    }
}

/*
 * Checks that BaseActivity.getState follows the lifecycle: 0 after create, 1 once started and
 * resumed, and 2 after paused and stopped.
 */
package lib.kuaizhan.sohu.com.baselib.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * A public static nested subclass, so Robolectric can build it by reflection without an outer
     * instance.
     */
    public static class Screen extends BaseActivity {
    }

    @Test
    public void stateFollowsTheLifecycle() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create();
        assertEquals(0, controller.get().getState());
        assertEquals(1, controller.start().resume().get().getState());
        assertEquals(2, controller.pause().stop().get().getState());
    }
}

/*
 * Checks that PermissionHelper asks the system only for the permissions not yet granted. When the
 * answer comes back, it must report the granted ones (including any granted beforehand) to
 * doAfterGrand and the refused ones to doAfterDenied.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import java.util.*;

import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Exposes the helper that the activity holds, so the test can call it directly.
     */
    public static class Screen extends BaseActivity {
        PermissionHelper helper() {
            return mPermissionHelper;
        }
    }

    @Test
    public void asksForMissingOnesAndSplitsTheAnswer() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // READ_EXTERNAL_STORAGE is granted before the request, so the helper should leave it out
        // of what it asks for.
        shadowOf(screen.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        screen.helper().requestPermissions(new PermissionHelper.PermissionListener() {
            public void doAfterGrand(String... permission) {
                Collections.addAll(granted, permission);
            }

            public void doAfterDenied(String... permission) {
                Collections.addAll(denied, permission);
            }
        }, READ_EXTERNAL_STORAGE, CALL_PHONE, READ_PHONE_STATE);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Only the two missing permissions are asked for, in the order they were passed.
        assertEquals(Arrays.asList(CALL_PHONE, READ_PHONE_STATE), Arrays.asList(asked.requestedPermissions));
        // Answers through the activity with 0 (PERMISSION_GRANTED) for CALL_PHONE and -1
        // (PERMISSION_DENIED) for READ_PHONE_STATE, so the result must reach the helper through
        // the activity.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, -1});
        // The pre-granted permission comes first, followed by the newly granted one.
        assertEquals(Arrays.asList(READ_EXTERNAL_STORAGE, CALL_PHONE), granted);
        assertEquals(Arrays.asList(READ_PHONE_STATE), denied);
    }
}

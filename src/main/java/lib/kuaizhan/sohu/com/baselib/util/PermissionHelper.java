/*
 * Splits the requested permissions into those already held and those to ask for, and asks the
 * system only for the missing ones. It then merges the held set with the system's answer before
 * calling the listener. The owning activity must forward onRequestPermissionsResult, as
 * BaseActivity does. The listener is cleared on each notification, so each request reports at most
 * once, and results that arrive with no pending listener are dropped.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请还没有的权限，结果分成已授权和被拒绝两组通知listener
 */
public class PermissionHelper {

    /**
     * Fixed request code; a result with any other code belongs to a different requester and is
     * ignored.
     */
    private static final int REQUEST_CODE = 100;

    private Activity mActivity;
    private PermissionListener mListener;
    // 申请前就已经授权的权限
    private List<String> mGranted = new ArrayList<>();

    public PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public void requestPermissions(PermissionListener listener, String... permissions) {
        // A new request replaces any pending listener, and the replaced one is never called.
        mListener = listener;
        // Cleared so permissions held at an earlier request do not leak into this result.
        mGranted.clear();
        List<String> toRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                mGranted.add(permission);
            } else {
                toRequest.add(permission);
            }
        }
        if (toRequest.isEmpty()) {
            // With nothing to ask, the listener is called synchronously before this method
            // returns. Passing zero permissions calls neither callback.
            notifyListener(mGranted, new ArrayList<String>());
        } else {
            ActivityCompat.requestPermissions(mActivity, toRequest.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 页面重建后没有listener
        if (requestCode != REQUEST_CODE || mListener == null) {
            return;
        }
        // Starts from a copy of the permissions held before asking. For example, asking for CAMERA
        // and RECORD_AUDIO with CAMERA already held and audio refused gives granted [CAMERA] and
        // denied [RECORD_AUDIO].
        List<String> granted = new ArrayList<>(mGranted);
        List<String> denied = new ArrayList<>();
        // grantResults is read by the same index as permissions. An empty answer adds nothing,
        // leaving only the permissions that were already held.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        notifyListener(granted, denied);
    }

    private void notifyListener(List<String> granted, List<String> denied) {
        // Cleared before calling out, so a listener that starts a new request from its callback
        // installs a fresh listener that is not wiped afterward.
        PermissionListener listener = mListener;
        mListener = null;
        // Each callback runs only for a non-empty group, so a mixed result calls both on the same
        // listener, granted first.
        if (!granted.isEmpty()) {
            listener.doAfterGrand(granted.toArray(new String[0]));
        }
        if (!denied.isEmpty()) {
            listener.doAfterDenied(denied.toArray(new String[0]));
        }
    }

    public interface PermissionListener {

        void doAfterGrand(String... permission);

        void doAfterDenied(String... permission);
    }
}

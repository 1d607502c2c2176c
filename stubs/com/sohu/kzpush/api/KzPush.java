// Stand-in for the push SDK's entry point (com.sohu.kzpush.api.KzPush): no push service here, it only
// keeps whether push is paused, for the settings screen's switch.
package com.sohu.kzpush.api;

public class KzPush {

    /** True after pausePush(), false after resumePush(). */
    public static boolean mPaused;

    public static void pausePush() {
        mPaused = true;
    }

    public static void resumePush() {
        mPaused = false;
    }
}

/*
 * Tracks live activities in a static list ordered by recency. Creation appends, each resume moves
 * the activity to the end, and destruction removes it, so the last element is the one most
 * recently resumed or created. Example: creating A and then B gives [A, B]; resuming A then gives
 * [B, A].
 */
package com.sohu.kuaizhan.wrapper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 记录存活的Activity（最近回到前台的在最后），由KZApplication注册为生命周期回调
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static final List<Activity> sActivities = new CopyOnWriteArrayList<>();

    ActivityStack() {
        //每次应用启动重新记录
        sActivities.clear();
    }

    /**
     * 最新的存活Activity，没有时返回null
     */
    public static Activity getTop() {
        return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
    }

    /**
     * 最新的存活ClubActivity，没有时返回null
     */
    public static Activity getClubActivity() {
        // Scans from the end, so the ClubActivity resumed most recently wins over older ones.
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            if (sActivities.get(i) instanceof ClubActivity) {
                return sActivities.get(i);
            }
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        sActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        sActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    //回到前台的Activity移到栈顶
    @Override
    public void onActivityResumed(Activity activity) {
        // Remove-then-add moves the activity to the end; an activity not yet in the list is simply
        // appended.
        sActivities.remove(activity);
        sActivities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

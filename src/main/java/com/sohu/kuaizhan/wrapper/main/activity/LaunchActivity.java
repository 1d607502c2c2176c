/*
 * Shows SplashFragment at launch and moves on when goNextPage or goMainPage is called. On first
 * launch goNextPage shows GuideFragment in place. Otherwise both methods start the main activity
 * chosen by findActivityByConfig and finish. The mFinished flag lets only the first of these calls
 * take effect, and app-start statistics run on a separate thread.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.fragment.GuideFragment;
import com.sohu.kuaizhan.wrapper.main.fragment.SplashFragment;
import com.sohu.kuaizhan.wrapper.statistics.StatisticsHelper;

import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

public class LaunchActivity extends BaseActivity {

    /**
     * Set by whichever of goNextPage or goMainPage runs first; every later call to either one does
     * nothing.
     */
    private boolean mFinished;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_launch);
        // Statistics run on their own thread so onCreate does not wait for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new StatisticsHelper().onApplicationCreate();
            }
        }).start();
        getFragmentManager().beginTransaction().replace(R.id.root, new SplashFragment()).commit();
    }

    public void goNextPage() {
        if (!mFinished) {
            mFinished = true;
            // "first_in" defaults to true, so a fresh install sees the guide. The flag is written
            // false before the guide is shown, so the guide appears once, and the activity stays
            // open hosting GuideFragment.
            boolean firstIn = SharedPreferencesUtils.getBoolean(this, "first_in", true);
            if (firstIn) {
                SharedPreferencesUtils.putBoolean(this, "first_in", false);
                try {
                    // commitAllowingStateLoss permits the transaction after state has been saved,
                    // where commit would throw. Any other exception is only printed.
                    getFragmentManager().beginTransaction().replace(R.id.root, new GuideFragment()).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(this, BaseMainActivity.findActivityByConfig());
                startActivity(intent);
                finish();
            }
        }
    }

    //开屏成功后从开屏的广告中跳转到MainActivity
    public void goMainPage(String adUrl) {
        if (!mFinished) {
            mFinished = true;
            Intent intent = new Intent(this, BaseMainActivity.findActivityByConfig());
            // The ad URL travels to the main activity in the "ad_url" extra.
            intent.putExtra("ad_url", adUrl);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected boolean shouldSetStatusBarColor() {
        return false;
    }

    @Override
    protected boolean shouldOverrideTransition() {
        return false;
    }
}

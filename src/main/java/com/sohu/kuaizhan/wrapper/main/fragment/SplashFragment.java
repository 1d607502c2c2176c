/*
 * Splash screen: shows the splash image scaled to fill the view and, after SPLASH_DURATION, calls
 * the LaunchActivity's goNextPage. When the configured splash ad URL is non-empty, tapping the
 * image calls goMainPage with that URL. The host must be a LaunchActivity, since both paths cast
 * the activity to it.
 */
package com.sohu.kuaizhan.wrapper.main.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.LaunchActivity;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

/**
 * 开屏页：显示约1.5秒后进入下一页；配置了开屏广告链接时，点击开屏图直接打开主页面并加载该链接
 */
public class SplashFragment extends Fragment {

    private static final long SPLASH_DURATION = 1500;

    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    private final Handler mHandler = new Handler();

    private final Runnable mGoNext = new Runnable() {
        @Override
        public void run() {
            ((LaunchActivity) getActivity()).goNextPage();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView splashView = new ImageView(getActivity());
        splashView.setScaleType(ImageView.ScaleType.FIT_XY);
        splashView.setImageResource(R.drawable.splash);
        final String adUrl = ConfigManager.getInstance().mConfig.splashAdUrl;
        if (!TextUtils.isEmpty(adUrl)) {
            splashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LaunchActivity) getActivity()).goMainPage(adUrl);
                }
            });
        }
        // Each view creation schedules one delayed call. onDestroyView removes it, so it does not
        // fire for a destroyed view.
        mHandler.postDelayed(mGoNext, SPLASH_DURATION);
        return splashView;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mGoNext);
        super.onDestroyView();
    }
}

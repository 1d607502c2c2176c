/*
 * Shows first-run guide pages: up to five drawables named guide_1 through guide_5 in a ViewPager
 * with a dot indicator. A left swipe on the last page opens the main screen. Pages are looked up
 * by name at run time, and loading stops at the first missing number, so guide_1, guide_2 and
 * guide_4 give two pages. The touch listener watches raw gestures on the last page. Once a
 * leftward drag passes the paging slop, it starts the activity chosen by
 * BaseMainActivity.findActivityByConfig and finishes the host, and mHandled keeps this from
 * happening twice.
 */
package com.sohu.kuaizhan.wrapper.main.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.adapter.GuidePagerAdapter;
import com.sohu.kuaizhan.wrapper.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends Fragment {

    private static final int MAX_GUIDE_SIZE = 5;

    /**
     * Set once the exit has fired, so later MOVE events in the same gesture don't start the
     * activity again.
     */
    private boolean mHandled = false;

    /**
     * X of the last ACTION_DOWN on the last page; the swipe distance is measured from here.
     */
    private float mOldX;

    @BindView(R.id.guide_pager)
    ViewPager mPager;

    @BindView(R.id.guide_indicator)
    CirclePageIndicator mIndicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        initView();
    }

    private void initView() {
        List<View> items = new ArrayList<>();
        for (int i = 1; i <= MAX_GUIDE_SIZE; i++) {
            String resName = String.format("guide_%d", i);
            int resId = getId(resName);
            // getIdentifier returns 0 for an unknown name, which ends the page sequence.
            if (resId == 0) {
                break;
            }
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each image is loaded at screen size and shows a grey placeholder until ready.
            Glide.with(this)
                    .load(resId)
                    .placeholder(new ColorDrawable(getResources().getColor(R.color.color_divider_grey)))
                    .override(KZApplication.mScreenWidth, KZApplication.mScreenHeight)
                    .into(imageView);
            items.add(imageView);
        }
        final GuidePagerAdapter adapter = new GuidePagerAdapter(items);
        mPager.setAdapter(adapter);

        mIndicator.setViewPager(mPager);

        final int touchSlop = ViewConfiguration.get(getActivity()).getScaledPagingTouchSlop();
        // Page count for the last-page test. With no pages, childCount - 1 is -1, and the pager's
        // current item never equals it, so the exit never fires.
        final int childCount = adapter.getCount();
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPager.getCurrentItem() == childCount - 1 && !mHandled) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mOldX = event.getX();
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Example: with a slop of 16 px, a down at x=300 and a move to x=280 give
                        // 20 > 16, so the screen leaves. Rightward drags give negative values and
                        // never trigger it.
                        if (mOldX - event.getX() > touchSlop) {
                            mHandled = true;
                            Intent intent = new Intent(getActivity(), BaseMainActivity.findActivityByConfig());
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
                // Returning false lets the ViewPager still handle the touch for normal paging.
                return false;
            }
        });


    }

    /**
     * Finds a drawable by name in the app's own package; 0 means there is none.
     */
    private int getId(String name) {
        Resources res = getResources();
        return res.getIdentifier(name, "drawable", getActivity().getPackageName());
    }
}

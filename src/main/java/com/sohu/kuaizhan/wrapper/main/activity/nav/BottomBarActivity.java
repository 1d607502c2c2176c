/*
 * Bottom-tab form of the main screen: a BottomNaviBar built from mNaviInfo.data is placed inside
 * the layout's bottom_frame. super.initView runs first, and the top bar, popup and tab bar are set
 * up after it using fields inherited from BaseMainActivity. A tab tap hands its url to
 * goActivityByUrl, and the tab is highlighted only if the jump callback reports a menu state
 * change. notifyNaviStateChanged redraws the bar from its data.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.navi.BottomNaviBar;

/**
 * 底部菜单
 */

public class BottomBarActivity extends BaseMainActivity {

    private static final String TAG = "BottomBarActivity";
    private BottomNaviBar mBottomBar;

    @BindView(R.id.bottom_frame)
    FrameLayout mBottomFrame;

    @Override
    protected int getContentView() {
        return R.layout.activity_bottom_nav;
    }

    @Override
    protected void initView() {
        super.initView();

        initTopBarTextAndLogo();// 初始化顶部导航栏textView位置和图片
        initLogoLayoutPosition();// 根据是否开启顶部logo按钮确定顶部TextView的位移
        initClickMoreIcon();
        initPopUpWindow(mRightTextView);//在右侧按钮上引用

        // Toggles the popup set up by initPopUpWindow: a tap while it is showing closes it,
        // otherwise it opens below the button.
        mRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow.showBelow(mRightTextView);
                }
            }
        });

        mBottomBar = BottomNaviBar.with(this);
        mBottomBar.data(mNaviInfo.data).showIcon(mShouldShowIcon).listener(new BottomNaviBar.OnLoadListener() {

            @Override
            public void onLoad(String url, final Integer... position) {
                goActivityByUrl(url, new JumpUrlCallBack() {
                    @Override
                    public void onJump(boolean isChangeMenuState) {
                        if (isChangeMenuState) {
                            // position is the varargs index array from the bar, passed on
                            // unchanged.
                            mBottomBar.changeMenuListState(position);//传递点击事件的索引position
                        }
                    }
                });
            }
        });
        // The bar fills the frame, so its size comes from the layout.
        mBottomFrame.addView(mBottomBar.create(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Log.v("View", "bottomBar: " + mBottomFrame.toString());
        mBottomFrame.setBackgroundColor(KZApplication.getInstance().mThemeColor);
    }

    @Override
    public void notifyNaviStateChanged() {
        mBottomBar.notifyData();
    }
}

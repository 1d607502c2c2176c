/*
 * Top-bar page with no menu: the name text view is shown in the configured text colour, and
 * setTitle puts the current page title into it.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.view.View;

import com.sohu.kuaizhan.wrapper.KZApplication;

/**
 * 无菜单的旧版导航：顶部栏显示当前网页的标题
 */
public class OldNaviActivity extends TopBarNaviActivity {

    @Override
    protected void initView() {
        super.initView();
        mNameTextView.setVisibility(View.VISIBLE);
        mNameTextView.setTextColor(KZApplication.getInstance().mTextColor);
    }

    /**
     * MainPageClient收到网页标题时调用
     */
    public void setTitle(String title) {
        mNameTextView.setText(title);
    }
}

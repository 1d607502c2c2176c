/*
 * Main page without navigation: it uses the shared main layout and hides its top bar once the base
 * view setup has run.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.view.View;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;

/**
 * 外链站点：只有网页，不显示顶部栏
 */
public class NoneNaviActivity extends BaseMainActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_main_nav;
    }

    @Override
    protected void initView() {
        super.initView();
        mTopBar.setVisibility(View.GONE);
    }
}

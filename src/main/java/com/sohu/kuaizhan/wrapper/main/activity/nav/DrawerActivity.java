/*
 * Drawer navigation: the menu list sits in a DrawerLayout, and the left top-bar button opens it.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.sohu.kuaizhan.wrapper.R;

/**
 * 侧滑抽屉菜单(导航类型1-3)：左侧按钮打开抽屉
 */
public class DrawerActivity extends TopBarNaviActivity {

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.drawer_list)
    ListView mDrawerList;

    @Override
    protected int getContentView() {
        return R.layout.activity_drawer_nav;
    }

    @Override
    protected void initView() {
        super.initView();
        // grid is false, so the rows use the horizontal list layout.
        initMenu(mDrawerList, false);
        mLeftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Overridden because the base closeMenu dismisses a popup window this class never builds;
     * selecting an item closes the drawer instead.
     */
    @Override
    protected void closeMenu() {
        mDrawerLayout.closeDrawers();
    }
}

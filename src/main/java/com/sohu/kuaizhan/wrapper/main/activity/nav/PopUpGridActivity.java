/*
 * Grid popup navigation: a four-column GridView of menu items in a popup as wide as the display,
 * toggled by the left button.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.widget.GridView;

/**
 * 宫格弹出菜单(导航类型5)：左侧按钮弹出铺满屏宽的菜单宫格
 */
public class PopUpGridActivity extends TopBarNaviActivity {

    @Override
    protected void initView() {
        super.initView();
        GridView gridView = new GridView(this);
        gridView.setNumColumns(4);
        initPopupMenu(gridView, true, getResources().getDisplayMetrics().widthPixels);
    }
}

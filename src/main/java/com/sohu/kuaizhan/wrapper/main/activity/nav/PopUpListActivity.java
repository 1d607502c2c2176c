/*
 * List popup navigation: a ListView of menu items in a popup 160 dp wide, toggled by the left
 * button.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.widget.ListView;

import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

/**
 * 列表弹出菜单(导航类型6)：左侧按钮弹出菜单列表
 */
public class PopUpListActivity extends TopBarNaviActivity {

    @Override
    protected void initView() {
        super.initView();
        initPopupMenu(new ListView(this), false, DisplayUtil.dip2px(this, 160));
    }
}

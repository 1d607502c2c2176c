/*
 * Common contract for list and grid menu cells, so one adapter can bind either kind.
 */
package com.sohu.kuaizhan.wrapper.navi;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;

/**
 * 显示一个菜单项、按其选中状态着色的View
 */
public interface SelectableView {

    void bindData(MenuItem item, boolean showIcon);

    /**
     * 菜单项的选中状态改变后刷新
     */
    void notifyDataChanged();
}

/*
 * Callbacks for the popup menu rows, one per menu action.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

/**
 * 右上角弹出菜单各条目的回调
 */
public interface PopupMenuListener {

    void onShare();

    void onPersonCenter();

    void onRefresh();

    void onGoHome();

    void onSetting();
}

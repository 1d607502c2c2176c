/*
 * Menu-row variant of the tab view: the same item binding and colouring, laid out horizontally
 * with the icon left of the title.
 */
package com.sohu.kuaizhan.wrapper.navi;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 弹出菜单中的一行：图标(显示图标时)在标题左侧
 */
public class KZBottomBarPopUpLayout extends KZBottomBarRelativeLayout {

    public KZBottomBarPopUpLayout(Context context, int textColor, int selectColor) {
        super(context, textColor, selectColor, LinearLayout.HORIZONTAL);
    }
}

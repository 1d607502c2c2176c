/*
 * Shared fixed-size list of menu title string ids in display order; Arrays.asList rejects add and
 * remove.
 */
package com.sohu.kuaizhan.wrapper.navi;

import com.sohu.kuaizhan.wrapper.R;

import java.util.Arrays;
import java.util.List;

/**
 * 右上角弹出菜单的条目(标题的字符串资源)：分享、个人中心、刷新、首页、设置
 */
public class KZMenuList {

    public static final List<Integer> mMenuList = Arrays.asList(R.string.menu_share,
            R.string.menu_person_center, R.string.menu_refresh, R.string.menu_home, R.string.menu_setting);
}

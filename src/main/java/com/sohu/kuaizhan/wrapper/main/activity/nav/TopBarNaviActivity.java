/*
 * Base for main pages with a top bar. initView sets up the title, logo and right-hand popup
 * through BaseMainActivity helpers and makes the right button toggle that popup. A subclass that
 * wants a menu calls initMenu, which binds the navigation menu items to a list or grid and handles
 * clicks. Alternatively it calls initPopupMenu, which also wraps that view in a popup toggled by
 * the left button. notifyNaviStateChanged redraws the rows, so the selected item gets its colour
 * again.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.navi.KZBottomBarPopUpLayout;
import com.sohu.kuaizhan.wrapper.navi.KZBottomBarRelativeLayout;
import com.sohu.kuaizhan.wrapper.navi.SelectableView;
import com.sohu.kuaizhan.wrapper.navi.popup.KZPopupMenuWindow;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

/**
 * 有顶部栏的主页面：顶部栏同BottomBarActivity(标题和logo、右侧弹出菜单)，左侧按钮可打开菜单列表
 */
public abstract class TopBarNaviActivity extends BaseMainActivity {

    /**
     * Icon-font glyph used as the left button's text.
     */
    private static final String MENU_ICON = "\ue60f";

    /**
     * Null until initMenu runs; notifyNaviStateChanged checks it, so pages without a menu skip the
     * refresh.
     */
    private BaseAdapter mMenuAdapter;
    /**
     * Built only by initPopupMenu. closeMenu relies on it, so a subclass that calls only initMenu
     * must override closeMenu.
     */
    private KZPopupMenuWindow mMenuWindow;

    @Override
    protected int getContentView() {
        return R.layout.activity_main_nav;
    }

    @Override
    protected void initView() {
        super.initView();
        initTopBarTextAndLogo();
        initLogoLayoutPosition();
        initClickMoreIcon();
        initPopUpWindow(mRightTextView);
        toggleOnClick(mRightTextView, mPopupWindow);
    }

    /**
     * 左侧按钮显示菜单图标，menuView列出所有菜单项(grid为true时图标在标题上方)，点击后关闭菜单并打开该项
     */
    protected void initMenu(AbsListView menuView, final boolean grid) {
        mLeftTextView.setVisibility(View.VISIBLE);
        mLeftTextView.setText(MENU_ICON);
        mLeftTextView.setTextColor(KZApplication.getInstance().mTextColor);
        final List<MenuItem> menuList = mNaviInfo.data.navaDataDetail.menuItemList;
        final int textColor = getResources().getColor(R.color.text_dark);
        final int selectColor = KZApplication.getInstance().mThemeColor;
        // Grid cells stack icon over title and get 64 dp, list rows get 44 dp; the value is
        // applied as a minimum height.
        final int rowHeight = DisplayUtil.dip2px(this, grid ? 64 : 44);
        mMenuAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return menuList.size();
            }

            @Override
            public Object getItem(int position) {
                return menuList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is only rebound, never rebuilt, so every row of one adapter is
                // the kind chosen by grid.
                SelectableView view = (SelectableView) convertView;
                if (view == null) {
                    view = grid ? new KZBottomBarRelativeLayout(TopBarNaviActivity.this, textColor, selectColor)
                            : new KZBottomBarPopUpLayout(TopBarNaviActivity.this, textColor, selectColor);
                    ((View) view).setMinimumHeight(rowHeight);
                }
                view.bindData(menuList.get(position), mShouldShowIcon);
                return (View) view;
            }
        };
        menuView.setAdapter(mMenuAdapter);
        menuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Close the menu first, then hand the list and position to onMenuItemClick, then
                // recolour the rows, since the selection may have changed.
                closeMenu();
                onMenuItemClick(menuList, position);
                notifyNaviStateChanged();
            }
        });
    }

    /**
     * 左侧按钮切换显示菜单弹窗
     */
    protected void initPopupMenu(AbsListView menuView, boolean grid, int width) {
        initMenu(menuView, grid);
        mMenuWindow = new KZPopupMenuWindow.Builder().with(this)
                .width(width)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .contentView(menuView)
                .windowColor(getResources().getColor(R.color.white))
                .windowRelation(KZPopupMenuWindow.BELOW_OF)
                .build();
        // Outside touches that land on the left button are swallowed. Otherwise the window would
        // dismiss on the touch, and the button's click would then see it hidden and reopen it.
        mMenuWindow.setToggleAnchor(mLeftTextView);
        toggleOnClick(mLeftTextView, mMenuWindow);
    }

    protected void closeMenu() {
        mMenuWindow.dismiss();
    }

    private void toggleOnClick(final View button, final KZPopupMenuWindow window) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both windows open below their button; a second tap hides a window that is
                // showing.
                if (window.isShowing()) {
                    window.dismiss();
                } else {
                    window.showBelow(button);
                }
            }
        });
    }

    @Override
    protected void notifyNaviStateChanged() {
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyDataSetChanged();
        }
    }
}

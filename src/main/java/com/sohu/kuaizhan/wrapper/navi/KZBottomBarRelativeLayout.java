/*
 * View for one navigation item: a LinearLayout holds an icon-font text view and a single-line
 * title, and bindData sets their text and the icon's visibility. Both are drawn in the select
 * colour while the bound item is selected and in the text colour otherwise. notifyDataChanged
 * reapplies the colour after the item's selected flag changes, and it needs bindData to have run
 * first.
 */
package com.sohu.kuaizhan.wrapper.navi;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.widget.KZTextView;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

/**
 * 底部导航栏的一个标签：图标(显示图标时)在标题上方，颜色随选中状态变化
 */
public class KZBottomBarRelativeLayout extends RelativeLayout implements SelectableView {

    /**
     * Colour for icon and title while the item is unselected; mSelectColor takes over when it is
     * selected.
     */
    private final int mTextColor;
    private final int mSelectColor;
    private final KZTextView mIconView;
    private final TextView mTitleView;
    /**
     * Null until bindData runs.
     */
    private MenuItem mItem;

    public KZBottomBarRelativeLayout(Context context, int textColor, int selectColor) {
        this(context, textColor, selectColor, LinearLayout.VERTICAL);
    }

    /**
     * @param orientation VERTICAL: 图标在上、居中；HORIZONTAL: 图标在左、左对齐(弹出菜单的一行)
     */
    protected KZBottomBarRelativeLayout(Context context, int textColor, int selectColor, int orientation) {
        super(context);
        mTextColor = textColor;
        mSelectColor = selectColor;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(orientation);
        content.setGravity(Gravity.CENTER);
        mIconView = new KZTextView(context);
        mIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTitleView.setSingleLine();
        content.addView(mIconView);
        content.addView(mTitleView);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Vertical content is centred in the cell. Horizontal content is centred vertically,
        // starts 19 dp from the left, and has 8 dp of padding between icon and title.
        if (orientation == LinearLayout.VERTICAL) {
            params.addRule(CENTER_IN_PARENT);
        } else {
            params.addRule(CENTER_VERTICAL);
            params.leftMargin = DisplayUtil.dip2px(context, 19);
            mIconView.setPadding(0, 0, DisplayUtil.dip2px(context, 8), 0);
        }
        addView(content, params);
    }

    @Override
    public void bindData(MenuItem item, boolean showIcon) {
        mItem = item;
        mIconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        mIconView.setText(item.icon);
        mTitleView.setText(item.title);
        notifyDataChanged();
    }

    @Override
    public void notifyDataChanged() {
        // The colour is read from the flag at call time, so callers set item.selected and then
        // call this or rebind.
        int color = mItem.selected ? mSelectColor : mTextColor;
        mIconView.setTextColor(color);
        mTitleView.setTextColor(color);
    }
}

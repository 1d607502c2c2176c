/*
 * Builds the top-right popup menu from a list of string resource ids. with, below, data and
 * listener only store values. build then creates a 120dp-wide KZPopupMenuWindow around a vertical
 * layout, adds one 44dp row per id and hands the anchor to the window. A row click closes the
 * window and then maps its id to one PopupMenuListener callback. The activity and data must be set
 * before build, and the listener must be set before any row is clicked, because it is read at
 * click time.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

/**
 * 构建右上角弹出菜单：每个条目一行，点击后关闭弹窗并回调对应方法
 */
public class PopupMenuBuilder {

    private Activity mActivity;
    private View mAnchor;
    private List<Integer> mData;
    private PopupMenuListener mListener;

    public PopupMenuBuilder with(Activity activity) {
        mActivity = activity;
        return this;
    }

    public PopupMenuBuilder below(View anchor) {
        mAnchor = anchor;
        return this;
    }

    /**
     * @param data 条目标题的字符串资源，见KZMenuList.mMenuList
     */
    public PopupMenuBuilder data(List<Integer> data) {
        mData = data;
        return this;
    }

    public PopupMenuBuilder listener(PopupMenuListener listener) {
        mListener = listener;
        return this;
    }

    public KZPopupMenuWindow build() {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int margin = DisplayUtil.dip2px(mActivity, 8);
        final KZPopupMenuWindow window = new KZPopupMenuWindow.Builder().with(mActivity)
                .width(DisplayUtil.dip2px(mActivity, 120))
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .margins(new int[]{margin, 0, margin, 0})
                .contentView(layout)
                .windowColor(mActivity.getResources().getColor(R.color.popup_menu_bg))
                .windowRadius(DisplayUtil.dip2px(mActivity, 4))
                .windowRelation(KZPopupMenuWindow.BELOW_OF)
                .build();
        // Rows follow list order. The id is final so that each row's click handler captures its
        // own id.
        for (final int title : mData) {
            TextView row = new TextView(mActivity);
            row.setText(title);
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the menu is already closed, whatever the callback
                    // then does.
                    window.dismiss();
                    onEntryClick(title);
                }
            });
            layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(mActivity, 44)));
        }
        window.setToggleAnchor(mAnchor);
        return window;
    }

    /**
     * Share, person center, refresh and home each have their own case. Every other id falls to
     * onSetting, including a settings entry or any new id added to the data, so a new entry needs
     * its own case here.
     */
    private void onEntryClick(int title) {
        switch (title) {
            case R.string.menu_share:
                mListener.onShare();
                break;
            case R.string.menu_person_center:
                mListener.onPersonCenter();
                break;
            case R.string.menu_refresh:
                mListener.onRefresh();
                break;
            case R.string.menu_home:
                mListener.onGoHome();
                break;
            default:
                mListener.onSetting();
        }
    }
}

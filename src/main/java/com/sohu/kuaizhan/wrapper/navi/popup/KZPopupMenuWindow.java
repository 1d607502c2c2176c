/*
 * PopupWindow built through its Builder with a given content view, size, background colour, corner
 * radius and margins. showAbove and showBelow place it at screen coordinates taken from the
 * anchor's position. Horizontally it is centred on the anchor and clamped by getX; vertically it
 * sits just past the anchor's edge plus the facing margin. setToggleAnchor stops an outside touch
 * on the anchor from closing it, so the anchor's own click can toggle it.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 菜单弹窗：贴着锚点View的上方或下方显示，与屏幕左右、与锚点之间留出margins
 */
public class KZPopupMenuWindow extends PopupWindow {

    public static final int ABOVE_OF = 0;
    public static final int BELOW_OF = 1;

    /**
     * 左、上、右、下边距
     */
    private final int[] mMargins;

    private KZPopupMenuWindow(Builder builder) {
        super(builder.mContext);
        setContentView(builder.mContentView);
        setWidth(builder.mWidth);
        setHeight(builder.mHeight);
        // Indices 0 to 3 are read, so the array needs at least four entries; the builder default
        // is all zero.
        mMargins = builder.mMargins;
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.mWindowColor);
        background.setCornerRadius(builder.mWindowRadius);
        setBackgroundDrawable(background);
        // 点击窗口外关闭
        setOutsideTouchable(true);
    }

    public void showAbove(View anchor) {
        View content = getContentView();
        // The height is unknown before showing, so the content is measured at the window width and
        // at most the root height. Example: anchor top 1800, measured height 400 and bottom margin
        // 10 put the window top at 1390.
        content.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getHeight(), View.MeasureSpec.AT_MOST));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, getX(anchor, location[0]),
                location[1] - content.getMeasuredHeight() - mMargins[3]);
    }

    public void showBelow(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Example: an anchor at y 100 that is 120 high, with top margin 8, puts the window top at
        // 228.
        showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, getX(anchor, location[0]),
                location[1] + anchor.getHeight() + mMargins[1]);
    }

    /**
     * 窗外触摸落在anchor上时不关闭弹窗，交给anchor的点击切换显示
     */
    public void setToggleAnchor(final View anchor) {
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rect = new Rect();
                // Returning true consumes the event before PopupWindow's own outside-touch
                // handling, which would dismiss the window; every other touch is passed on.
                return event.getAction() == MotionEvent.ACTION_OUTSIDE && anchor.getGlobalVisibleRect(rect)
                        && rect.contains((int) event.getRawX(), (int) event.getRawY());
            }
        });
    }

    /**
     * 水平方向以锚点为中心，但不超出屏幕左右边距
     */
    private int getX(View anchor, int anchorLeft) {
        // Example: an anchor at x 100 and 60 wide with a window 400 wide gives 100 + (60 - 400) /
        // 2 = -70, raised to the left margin. On a root 1080 wide, the upper bound is 1080 - 400 -
        // right margin.
        int x = anchorLeft + (anchor.getWidth() - getWidth()) / 2;
        int maxX = anchor.getRootView().getWidth() - getWidth() - mMargins[2];
        return Math.max(mMargins[0], Math.min(x, maxX));
    }

    public static class Builder {
        private Context mContext;
        private int mWidth;
        private int mHeight;
        private int[] mMargins = new int[4];
        private View mContentView;
        private int mWindowColor;
        private float mWindowRadius;

        public Builder with(Context context) {
            mContext = context;
            return this;
        }

        public Builder width(int width) {
            mWidth = width;
            return this;
        }

        public Builder height(int height) {
            mHeight = height;
            return this;
        }

        /**
         * The array is stored as given and shared with the built window, so later writes to it
         * move that window.
         */
        public Builder margins(int[] margins) {
            mMargins = margins;
            return this;
        }

        public Builder contentView(View contentView) {
            mContentView = contentView;
            return this;
        }

        public Builder windowColor(int color) {
            mWindowColor = color;
            return this;
        }

        public Builder windowRadius(float radius) {
            mWindowRadius = radius;
            return this;
        }

        /**
         * 弹窗在锚点的哪一侧(ABOVE_OF/BELOW_OF)；实际位置由调用的showAbove/showBelow决定
         */
        public Builder windowRelation(int relation) {
            return this;
        }

        public KZPopupMenuWindow build() {
            return new KZPopupMenuWindow(this);
        }
    }
}

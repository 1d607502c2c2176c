/*
 * Draws one circle per ViewPager page in a centred row: filled for the selected page, outlined for
 * the rest. setViewPager records the current page and registers a listener that updates it and
 * redraws. onDraw reads the adapter's count on each pass and draws nothing until a pager with an
 * adapter is attached.
 */
package com.sohu.kuaizhan.wrapper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

/**
 * 引导页圆点指示器：每页一个圆点，当前页实心，其余空心
 */
public class CirclePageIndicator extends View {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The 4dp radius in pixels; height and spacing are both derived from it.
     */
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = DisplayUtil.dip2px(context, 4);
        mFillPaint.setColor(Color.WHITE);
        mStrokePaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(DisplayUtil.dip2px(context, 1));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mCurrentPage = viewPager.getCurrentItem();
        // Each call registers another listener on the given pager.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes the spec's size, or 0 when unspecified. Height asks for four radii, for
        // example 32px for an 8px radius, limited by the spec.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize((int) (mRadius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        float spacing = mRadius * 3;
        // Centres are three radii apart and the row is centred. For example, width 300, 3 pages
        // and radius 8 give spacing 24 and first x = (300 - 48) / 2 = 126, so circles sit at 126,
        // 150 and 174.
        float x = (getWidth() - (count - 1) * spacing) / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * spacing, getHeight() / 2f, mRadius, i == mCurrentPage ? mFillPaint : mStrokePaint);
        }
    }
}

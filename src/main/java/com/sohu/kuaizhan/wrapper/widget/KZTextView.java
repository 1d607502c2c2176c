/*
 * TextView that always renders with the icon font.
 */
package com.sohu.kuaizhan.wrapper.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 使用图标字体(assets/fonts/iconfont.ttf)的TextView，文字为图标字形，如 "\ue64f"
 */
public class KZTextView extends TextView {

    private static Typeface sIconFont;

    public KZTextView(Context context) {
        this(context, null);
    }

    public KZTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font is loaded from the application's assets on the first construction, then shared
        // by every instance through the static field.
        if (sIconFont == null) {
            sIconFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/iconfont.ttf");
        }
        setTypeface(sIconFont);
    }
}

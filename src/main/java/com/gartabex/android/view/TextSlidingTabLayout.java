package com.gartabex.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab bar of the emoji tray.
 */
public class TextSlidingTabLayout extends SlidingTabLayout {

    public TextSlidingTabLayout(Context context) {
        super(context);
    }

    public TextSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

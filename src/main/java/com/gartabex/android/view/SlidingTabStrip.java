package com.gartabex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside a SlidingTabLayout; draws the indicator under the selected tab.
 */
public class SlidingTabStrip extends LinearLayout {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private int[] indicatorColors = {0xFF33B5E5};
    private int selectedPosition;
    private float selectionOffset;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int childCount = getChildCount();
        if (childCount == 0 || selectedPosition >= childCount) {
            return;
        }
        View selected = getChildAt(selectedPosition);
        int left = selected.getLeft();
        int right = selected.getRight();
        int color = indicatorColors[selectedPosition % indicatorColors.length];
        if (selectionOffset > 0f && selectedPosition < childCount - 1) {
            View next = getChildAt(selectedPosition + 1);
            left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
            right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
        }
        indicatorPaint.setColor(color);
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}

package com.gartabex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The recipients box of the compose screens: a vertical list of horizontal rows. A view added
 * goes to the last row while it fits the width, otherwise to a new row; a row left empty is
 * removed. One item at a time is selected.
 */
public class MultiLineLinearLayout extends LinearLayout {

    public MultiLineLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MultiLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addViewToRow(View view) {
        LinearLayout row = getChildCount() == 0 ? null : (LinearLayout) getChildAt(getChildCount() - 1);
        if (row == null || (getWidth() > 0 && rowWidth(row) + measuredWidth(view) > getWidth())) {
            row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        row.addView(view);
    }

    public void removeViewFromRow(View view) {
        if (view.getParent() instanceof LinearLayout) {
            LinearLayout row = (LinearLayout) view.getParent();
            row.removeView(view);
            if (row.getChildCount() == 0 && row.getParent() == this) {
                removeView(row);
            }
        }
    }

    public void setRowItemSelection(View selected) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout row = (LinearLayout) getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).setSelected(row.getChildAt(j) == selected);
            }
        }
    }

    private int rowWidth(LinearLayout row) {
        int width = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            width += measuredWidth(row.getChildAt(i));
        }
        return width;
    }

    private int measuredWidth(View view) {
        if (view.getMeasuredWidth() == 0) {
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        return view.getMeasuredWidth();
    }
}

package com.lorlavel.tplib.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A number picker with a range and a current value (the platform picker under the old names).
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(int start, int end) {
        setMinValue(start);
        setMaxValue(end);
    }

    /** The value shown; one outside the range is clamped into it. */
    public void setCurrent(int current) {
        setValue(Math.max(getMinValue(), Math.min(getMaxValue(), current)));
    }

    public int getCurrent() {
        return getValue();
    }
}

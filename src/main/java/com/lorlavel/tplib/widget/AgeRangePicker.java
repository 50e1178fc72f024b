package com.lorlavel.tplib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Two number pickers for the lowest and highest age of a search; the lowest never passes the
 * highest.
 */
public class AgeRangePicker extends LinearLayout {

    private final NumberPicker minPicker;
    private final NumberPicker maxPicker;

    public AgeRangePicker(Context context) {
        this(context, null);
    }

    public AgeRangePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        minPicker = new NumberPicker(context);
        maxPicker = new NumberPicker(context);
        addView(minPicker);
        addView(maxPicker);
        minPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                if (newVal > maxPicker.getValue()) {
                    maxPicker.setValue(newVal);
                }
            }
        });
        maxPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                if (newVal < minPicker.getValue()) {
                    minPicker.setValue(newVal);
                }
            }
        });
    }

    /** The ages the pickers offer. */
    public void setAgeRange(int lowest, int highest) {
        minPicker.setRange(lowest, highest);
        maxPicker.setRange(lowest, highest);
    }

    /** The chosen range, clamped into the offered one. */
    public void setCurrent(int minAge, int maxAge) {
        minPicker.setCurrent(minAge);
        maxPicker.setCurrent(Math.max(maxAge, minPicker.getCurrent()));
    }

    public int getMinAge() {
        return minPicker.getCurrent();
    }

    public int getMaxAge() {
        return maxPicker.getCurrent();
    }
}

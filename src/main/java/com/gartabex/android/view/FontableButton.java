package com.gartabex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.lorlavel.textplus.R;

import app.ads4.KeyboardUtils;

/**
 * Button that takes the custom font attributes of the layouts, like FontableTextView.
 */
public class FontableButton extends AppCompatButton {

    public FontableButton(Context context) {
        super(context);
    }

    public FontableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        KeyboardUtils.applyCustomAttributes(this, context, attrs, R.styleable.CustomFont);
    }

    public FontableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        KeyboardUtils.applyCustomAttributes(this, context, attrs, R.styleable.CustomFont);
    }
}

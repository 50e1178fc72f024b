/*
 * Checked text view that applies the custom font attributes and keeps a right-side error drawable
 * alongside a showing flag.
 */
package com.gartabex.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.lorlavel.textplus.R;

import app.ads4.KeyboardUtils;

public class FontableCheckedTextView extends AppCompatCheckedTextView {

    private boolean isErrorDrawableShowing;

    private Drawable rightDrawable;

    public FontableCheckedTextView(Context context) {
        // Applies no custom font attributes, unlike the other constructors.
        super(context);
    }

    public void setErrorDrawableShowing(boolean isShowing) {
        // Re-applies the saved right drawable whatever isShowing is; it is null until the
        // two-argument overload stores one, so the constructors clear the right side.
        setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        isErrorDrawableShowing = isShowing;
    }

    public FontableCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        KeyboardUtils.applyCustomAttributes(this, context, attrs, R.styleable.CustomFont);
        setErrorDrawableShowing(false);
    }

    public void setErrorDrawableShowing(boolean isShowing, Drawable drawable) {
        rightDrawable = drawable;
        // Shows drawable at once, even when isShowing is false.
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        isErrorDrawableShowing = isShowing;
    }

    public FontableCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        KeyboardUtils.applyCustomAttributes(this, context, attrs, R.styleable.CustomFont);
        setErrorDrawableShowing(false);
    }

    public boolean isErrorDrawableShowing() {
        return isErrorDrawableShowing;
    }
}

/*
 * Text view that links web URLs and uses a remembered right-side drawable as an error icon; the
 * attribute constructors also apply custom font attributes. Losing focus with empty text shows
 * that drawable, and non-empty text clears the drawables, whether on focus loss or on change.
 * setErrorDrawableShowing re-applies the saved drawable whatever flag it is given, so the order of
 * calls decides what ends up drawn.
 */
package com.gartabex.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorlavel.textplus.R;

import app.ads4.KeyboardUtils;

public class FontableTextView extends AppCompatTextView {
    private boolean isErrorDrawableShowing;
    private Drawable rightDrawable;

    public FontableTextView(Context context) {
        super(context);
        // Only the attribute constructors apply custom font attributes; all three set web URL
        // auto-linking.
        setAutoLinkMask(Linkify.WEB_URLS);
    }

    @Override
    public void finalize() throws Throwable {
        this.rightDrawable = null;
        super.finalize();
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (!focused) {
            if (TextUtils.isEmpty(getText().toString())) {
                setErrorDrawableShowing(true);
                setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            } else {
                // The drawables are cleared first, then setErrorDrawableShowing(false) runs and
                // re-applies any saved right drawable.
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                setErrorDrawableShowing(false);
            }

        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (!TextUtils.isEmpty(getText().toString())) {
            setErrorDrawableShowing(false);
            // The clear comes after setErrorDrawableShowing, which re-applies the saved drawable,
            // so the right side ends empty here.
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    /**
     * Override the default setCompoundDrawables to save the right hand side drawable.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Null right drawables, including the clears in this class, leave the saved one in place.
        if (right != null) {
            rightDrawable = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public void setError(CharSequence error, Drawable drawable) {
        // Marks the error as showing first, which re-applies the old saved drawable, then shows
        // the new one and saves it if non-null; the message is ignored.
        setErrorDrawableShowing(true);
        setCompoundDrawables(null, null, drawable, null);
    }

    public void setErrorDrawableShowing(boolean isShowing) {
        // Re-applies the saved right drawable even when isShowing is false.
        setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        isErrorDrawableShowing = isShowing;
    }

    public FontableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        KeyboardUtils.applyCustomAttributes(this, context, attrs, R.styleable.CustomFont);
        setErrorDrawableShowing(false);
        setAutoLinkMask(Linkify.WEB_URLS);
    }

    public void setErrorDrawableShowing(boolean isShowing, Drawable drawable) {
        rightDrawable = drawable;
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        isErrorDrawableShowing = isShowing;
    }

    public FontableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        KeyboardUtils.applyCustomAttributes(this, context, attrs, R.styleable.CustomFont);
        setErrorDrawableShowing(false);
        setAutoLinkMask(Linkify.WEB_URLS);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    public boolean isErrorDrawableShowing() {
        return isErrorDrawableShowing;
    }
}

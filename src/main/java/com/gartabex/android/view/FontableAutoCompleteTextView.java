/*
 * Auto-complete field that can show an error icon on its right side, chosen by checking its text
 * when focus leaves. The last non-null right drawable is remembered, so clearing the drawables
 * does not lose it and it can be shown again. Checking is switched on by a boolean read from the
 * FontableField styleable in the attribute constructor. When checking is on, the text is
 * classified with AddressTypeUtil and only type 1 counts as valid. Non-empty text clears the icon
 * on each change, and a TextChangedListener, if set, is told of every change.
 */
package com.gartabex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.lorlavel.textplus.R;
import com.gartabex.util.AddressTypeUtil;
import com.gartabex.util.LogHelper;

public class FontableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

	private static final boolean DEFAULT_VALIDATION = false;
	/**
	 * Stays false with the one-argument constructor, which reads no attributes.
	 */
	private boolean enableEmailValidation = DEFAULT_VALIDATION;
	/**
	 * Only a record of the last state passed in; the one-argument setErrorDrawableShowing does not
	 * change what is drawn.
	 */
	private boolean isErrorDrawableShowing;

	private Rect bounds;
	private Drawable rightDrawable;

	private FontableEditText.TextChangedListener textChangedListener;

	public FontableAutoCompleteTextView(Context context) {
		super(context);

		// clear the error icon
		setError(null);
		setErrorDrawableShowing(false);
	}

	/**
	 * Load the email validation flag from the attributes
	 *
	 * @param attrs the {@link AttributeSet} for the widget
	 */
	private void loadStateFromAttrs(AttributeSet attrs) {
		if (attrs == null) {
			return;
		}

		TypedArray ta = null;
		try {
			// Index 0 of FontableField holds the validation flag; the TypedArray is recycled in
			// finally even if reading fails.
			ta = getContext().obtainStyledAttributes(attrs, R.styleable.FontableField);
			enableEmailValidation = ta.getBoolean(0, DEFAULT_VALIDATION);

		} finally {
			if (ta != null) {
				ta.recycle();
			}
		}
	}

	@Override
	public void finalize() throws Throwable {
		this.rightDrawable = null;
		this.bounds = null;
		super.finalize();
	}

	@Override
	public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if (!focused) {
			if (enableEmailValidation) {
				int type = AddressTypeUtil.classify(getText().toString());
				// Any classification other than 1 shows the saved right drawable as the error
				// icon.
				if (type != 1) {
					// error showing
					setErrorDrawableShowing(true);
					setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
				} else {
					setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					setErrorDrawableShowing(false);
				}
			} else {
				setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				setErrorDrawableShowing(false);
			}
		}

		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Empty text leaves any error icon in place; only non-empty text clears it.
		if (!TextUtils.isEmpty(getText().toString())) {
			setErrorDrawableShowing(false);
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		if (textChangedListener != null) {
			textChangedListener.onTextChanged();
		}

		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	/**
	 * Override the default setCompoundDrawables to save the right hand side drawable.
	 */
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// setCompoundDrawablesWithIntrinsicBounds passes through here, so calls with a null right
		// drawable keep the saved one for later error display.
		if (right != null) {
			rightDrawable = right;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	public void setErrorDrawableShowing(boolean isShowing) {
		isErrorDrawableShowing = isShowing;
	}

	@Override
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        LogHelper.logDebug();
		super.setOnItemSelectedListener(onItemSelectedListener);
	}

	public void setErrorDrawableShowing(boolean isShowing, Drawable drawable) {
		rightDrawable = drawable;
		setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		isErrorDrawableShowing = isShowing;
	}

	public FontableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// clear the error icon
		setError(null);
		setErrorDrawableShowing(false);
		loadStateFromAttrs(attrs);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		super.addTextChangedListener(watcher);
	}

	public boolean isErrorDrawableShowing() {
		return isErrorDrawableShowing;
	}

	@Override
    public void setError(CharSequence error, Drawable drawable) {
		// The message is dropped; only the drawable is shown on the right, and it is saved if
		// non-null.
		setCompoundDrawables(null, null, drawable, null);
	}

	public void setTextChangedListener(FontableEditText.TextChangedListener textChangedListener) {
		this.textChangedListener = textChangedListener;
	}
}

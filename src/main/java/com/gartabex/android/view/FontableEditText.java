/*
 * Text input field that applies custom font attributes and checks its length against a minimum and
 * maximum read from the FontableField styleable. When focus leaves and the length or an optional
 * Validation fails, it shows a remembered right-side drawable as an error icon. Key-up events can
 * go first to a KeyEventListener. The input connection is wrapped so that GIF content committed by
 * a keyboard is handed to an OnGifImageSelected listener. Text changes within the limits clear the
 * icon and then notify the TextChangedListener.
 */
package com.gartabex.android.view;

import android.content.ClipDescription;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import androidx.core.os.BuildCompat;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.lorlavel.textplus.R;
import com.gartabex.util.LogHelper;

import java.util.Objects;

import app.ads4.KeyboardUtils;

public class FontableEditText extends TextInputEditText {

	public interface TextChangedListener {
		void onTextChanged();
	}

	public interface Validation {
		boolean isValid(Editable s);
	}

	public interface KeyEventListener {
		boolean onKeyEvent(KeyEvent keyEvent);
	}

	public interface OnGifImageSelected {
		void onGifImageSelected(Uri gifUri, ClipDescription description, Uri linkUri);
	}

	/**
	 * Defaults used when the attributes are present but omit a limit.
	 */
	private static final int DEFAULT_MIN = 0;
	private static final int DEFAULT_MAX = 10000;

	/**
	 * Both limits stay 0 unless loadStateFromAttrs runs, as with the one-argument constructor.
	 */
	private int charsAllowedMinimum;
	private int charsAllowedMaximum;

	private TextChangedListener textChangedListener;
	private KeyEventListener overrideKeyDispatcher;
	private boolean isErrorDrawableShowing;
	private Drawable rightDrawable;
	private OnGifImageSelected onGifImageSelected;

	private Validation validation;

	public FontableEditText(Context context) {
		super(context);
	}

	/**
	 * Load the allowed character range from the attributes
	 *
	 * @param attrs the {@link AttributeSet} for the widget
	 */
	private void loadStateFromAttrs(AttributeSet attrs) {
		if (attrs == null) {
			return;
		}

		TypedArray ta = null;
		try {
			ta = getContext().obtainStyledAttributes(attrs, R.styleable.FontableField);
			// Index 2 is the minimum and index 1 the maximum; the TypedArray is recycled in
			// finally.
			charsAllowedMinimum = ta.getInt(2, DEFAULT_MIN);
			charsAllowedMaximum = ta.getInt(1, DEFAULT_MAX);
		} finally {
			if (ta != null) {
				ta.recycle();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_UP events reach the listener; a true result consumes the event, and down
		// events always take the normal path.
		if (overrideKeyDispatcher != null &&
				event.getAction() == KeyEvent.ACTION_UP) {

			if (overrideKeyDispatcher.onKeyEvent(event)) {
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void finalize() throws Throwable {
		this.rightDrawable = null;
		this.validation = null;
		super.finalize();
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
		final InputConnection ic = super.onCreateInputConnection(editorInfo);
		// Advertises image/gif as accepted rich content; a null connection from super is returned
		// as null, otherwise commits are routed to callback.
		EditorInfoCompat.setContentMimeTypes(
				editorInfo, new String[]{"image/gif"});
		return ic == null ? null
				: InputConnectionCompat.createWrapper(ic, editorInfo, callback);
	}

	/**
	 * Takes the URI and Description of the content being offered, cleans up and calls whatever onGifImageSelected current set
	 */
	public final InputConnectionCompat.OnCommitContentListener callback =
			new InputConnectionCompat.OnCommitContentListener() {
				@Override
				public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
					// On API 25 and later, when the keyboard grants read access, that access must
					// be requested before the URI is read; a failure returns false, so the content
					// is rejected.
					if (BuildCompat.isAtLeastNMR1() && (flags &
							InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
						try {
							inputContentInfo.requestPermission();
						} catch (Exception e) {
							return false; // return false if failed
						}
					}

					Objects.toString(inputContentInfo.getContentUri());
					LogHelper.logDebug();
					Objects.toString(inputContentInfo.getDescription());
					LogHelper.logDebug();
					Objects.toString(inputContentInfo.getLinkUri());
					LogHelper.logDebug();

					// Support for a blank callback
					if (onGifImageSelected != null) {
						// The listener must use the content URI before returning, since the
						// permission is released right after.
						onGifImageSelected.onGifImageSelected(inputContentInfo.getContentUri(), inputContentInfo.getDescription(), inputContentInfo.getLinkUri());
					} else {
						// Content is still reported as accepted when no listener is set; the user
						// only sees a toast.
						Toast.makeText(getContext(), "No support for gifs on this screen", Toast.LENGTH_LONG).show();
					}

					inputContentInfo.releasePermission();

					return true;  // return true if succeeded
				}
			};


	@Override
	public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if (!focused) {
			// The length check comes first; a custom Validation runs only for lengths within the
			// limits, and a null Validation passes.
			if (validateField()) {
				if (validation == null || validation.isValid(getText())) {
					setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					setErrorDrawableShowing(false);
				} else {
					// show error
					setErrorDrawableShowing(true);
					setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
				}
			} else {
				// error showing
				setErrorDrawableShowing(true);
				setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
			}
		}

		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Text outside the limits leaves the current icon and flag unchanged.
		if (validateField()) {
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
		// setCompoundDrawablesWithIntrinsicBounds routes here, so clearing with a null right
		// drawable keeps the saved icon for the next failed check.
		if (right != null) {
			rightDrawable = right;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	public void setErrorDrawableShowing(boolean isShowing) {
		// Records the flag only; the icon on screen is changed separately by the code around each
		// call.
		isErrorDrawableShowing = isShowing;
	}

	public void setErrorDrawableShowing(boolean isShowing, Drawable drawable) {
		// Shows drawable at once and keeps it as the error icon, whatever isShowing is.
		rightDrawable = drawable;
		setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		isErrorDrawableShowing = isShowing;
	}

	public FontableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		KeyboardUtils.applyCustomAttributes(this, context, attrs, R.styleable.CustomFont);
		// clear the error icon
		setError(null);
		setErrorDrawableShowing(false);
		loadStateFromAttrs(attrs);
	}

	public FontableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		KeyboardUtils.applyCustomAttributes(this, context, attrs, R.styleable.CustomFont);
		setErrorDrawableShowing(false);
		loadStateFromAttrs(attrs);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		super.addTextChangedListener(watcher);
	}

	public OnGifImageSelected getOnGifImageSelected() {
		return onGifImageSelected;
	}

	public boolean isErrorDrawableShowing() {
		return isErrorDrawableShowing;
	}

	@Override
	public void setError(CharSequence error, Drawable drawable) {
		// The message is ignored; only drawable is shown on the right, and it is saved when
		// non-null.
		setCompoundDrawables(null, null, drawable, null);
	}

	public void setOnGifImageSelected(OnGifImageSelected onGifImageSelected) {
		this.onGifImageSelected = onGifImageSelected;
	}

	public void setOnKeyDispatched(KeyEventListener keyEventListener) {
		overrideKeyDispatcher = keyEventListener;
	}

	public void setTextChangedListener(TextChangedListener textChangedListener) {
		this.textChangedListener = textChangedListener;
	}

	public void setValidation(Validation validation) {
		this.validation = validation;
	}


	public boolean validateField() {
		// Both limits are inclusive: with minimum 3 and maximum 10, "ab" fails, "abc" and a
		// 10-character text pass, and 11 characters fail.
		return (this.getText().toString().length() >= charsAllowedMinimum &&
				this.getText().toString().length() <= charsAllowedMaximum);
	}
}

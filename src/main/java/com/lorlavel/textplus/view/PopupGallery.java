/*
 * Gallery that turns a horizontal fling longer than a scaled distance into a single left or right
 * key step, so each fling moves one item. Key events go to a focused child when the gallery itself
 * lacks focus, and context-menu requests go to the parent.
 */
package com.lorlavel.textplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Gallery;

import com.lorlavel.textplus.App;

public class PopupGallery extends Gallery {

	private static final int SCROLL_THRESHHOLD = 60;

	private float uiScale;

	public PopupGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The fling threshold is 60 times this scale, for example 90 px at a scale of 1.5.
		uiScale = App.from(context).getUIScale();
	}

	private boolean overScrollThreshhold(MotionEvent e1, MotionEvent e2) {
		return Math.abs(e1.getX() - e2.getX()) > (SCROLL_THRESHHOLD * uiScale);
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// True when the finger moved right, which onFling turns into DPAD_LEFT.
		return (e2.getX() > e1.getX());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		if (overScrollThreshhold(e1, e2)) {
			int keyCode;
			if (isScrollingLeft(e1, e2)) {
				keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			} else {
				keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			// Takes the place of Gallery's momentum scroll; shorter flings are reported as
			// unhandled.
			onKeyDown(keyCode, null);
			return true;
		}
		return false;

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		View focusedChild = getFocusedChild();
		if (isFocused()) {
			return super.dispatchKeyEvent(event);
		} else if (focusedChild != null) {
			return focusedChild.dispatchKeyEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public boolean showContextMenuForChild(View originalView) {
		ViewParent mParent = getParent();
		// Skips Gallery's own handling and lets the parent decide; returns false when there is no
		// parent.
		return mParent != null && mParent.showContextMenuForChild(originalView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Feeds each intercepted event to the gallery's own touch handling first, so its gesture
		// handling also sees touches that land on children.
		super.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

}

package com.lorlavel.tplib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Gallery;

import com.lorlavel.tplib.BaseApp;

public class PopupGallery extends Gallery {

	private static final int SCROLL_THRESHHOLD = 60; 
	private float uiScale;
	
	public PopupGallery(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
        uiScale = BaseApp.from(context).getUIScale();
    }
	
	/**
	 * The threshold scales with the UI, so 60 at a scale of 1.5 needs a 90 px drag.
	 */
	private boolean overScrollThreshhold(MotionEvent e1, MotionEvent e2) {
	    return
	    Math.abs(e1.getX() - e2.getX()) > SCROLL_THRESHHOLD * uiScale;
	}

    /**
     * A finger moving right brings the item on the left into view, so it maps to DPAD_LEFT.
     */
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    /**
     * Replaces Gallery's fling momentum with a single one-item step. Shorter flings return false
     * and are not handled here.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean handled = false;
        int kEvent;
        
        if(overScrollThreshhold(e1, e2)) {
            // earmark it as handled
            handled = true;
            
            if(isScrollingLeft(e1, e2))
                kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
            else
                kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
            
            onKeyDown(kEvent, null);
        }
        
        return handled;
    }

    // grab all keys for the gallery's children and dispatch them to focused child directly.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When the gallery itself holds focus, keys dispatch normally. Otherwise they go straight
        // to the focused child. With neither, the event is dropped.
        View focusedChild = getFocusedChild();
        return isFocused() ? super.dispatchKeyEvent(event) :
            (focusedChild != null ? focusedChild.dispatchKeyEvent(event) : false);
    }
    
    // delegate context menu requests to the parent.
    @Override
    public boolean showContextMenuForChild(View originalView) {
        ViewParent mParent = getParent();
        return mParent != null && mParent.showContextMenuForChild(originalView);
    }
    
    /**
     * Feeds every intercepted event to onTouchEvent so the gesture detector sees the whole stream,
     * even events a child goes on to consume.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ensure we use the gesture detector
        super.onTouchEvent(ev);
        
        // continue system logic (i.e. if we're not intercepting just send this single event to super
        // logic)
        return super.onInterceptTouchEvent(ev);
    }

}

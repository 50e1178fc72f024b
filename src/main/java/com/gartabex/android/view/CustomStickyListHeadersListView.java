/*
 * Provides a StickyListHeadersListView whose one- and two-argument constructors theme the view
 * with the CustomListView style before the parent constructor reads its attributes; the
 * three-argument constructor passes the caller's context and defStyle through unchanged.
 */
package com.gartabex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.lorlavel.textplus.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Custom sticky list headers list view that applies the CustomListView style.
 */
public class CustomStickyListHeadersListView extends StickyListHeadersListView {

    public CustomStickyListHeadersListView(Context context) {
        // Wrapping the context makes CustomListView the theme that the parent constructor resolves
        // its default attributes from.
        super(new ContextThemeWrapper(context, R.style.CustomListView));
    }

    public CustomStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.CustomListView), attrs);
    }

    public CustomStickyListHeadersListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

}

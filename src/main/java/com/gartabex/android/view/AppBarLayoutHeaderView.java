/*
 * Header view for an app bar layout that finds its title TextView once inflation finishes and then
 * fills it through the bindTo overloads. The string overloads set the title, or hide the view when
 * the text is null or empty. The persona overload uses the persona's display string when no title
 * is given.
 */
package com.gartabex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.gartabex.data.Persona;

import app.services.AppServices;

public class AppBarLayoutHeaderView extends LinearLayout {


	/**
	 * Stays null until onFinishInflate finds it, so the string bindTo overloads must run after
	 * inflation; the persona overload skips the work while it is null.
	 */
	public TextView titleTextView;

	public AppBarLayoutHeaderView(Context context) {
		super(context);
	}

	public AppBarLayoutHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppBarLayoutHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AppBarLayoutHeaderView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public void bindTo(String titleText) {
		bindTo(titleText, "");
	}

	public void bindTo(String titleText, String bottomText) {
		hideOrSetText(titleTextView, titleText);
	}

	private void hideOrSetText(TextView textView, String text) {
		if (text != null && !text.equals("")) {
			textView.setText(text);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	public void bindTo(AppServices appServices, String title, Persona persona) {
		if (titleTextView != null) {
			if (title != null) {
				titleTextView.setText(title);
			} else {
				// Reached only when title is null, so persona must be non-null then.
				titleTextView.setText(persona.getDisplayString());
			}
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		titleTextView = (TextView) findViewById(R.id.header_view_title);
	}
}

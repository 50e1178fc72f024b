/*
 * Holds a typeface and a size, applies them to a TextView, and measures text with a Paint built
 * lazily from the same pair on the first getWidth or getHeight call; both fields are final, so the
 * cached Paint always matches them.
 */
package com.lorlavel.textplus.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class Font {

	private final Typeface typeface;
	private final int size;

	private Paint paint;

	public Font(int size) {
		this.typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
		this.size = size;
	}

	public Font(int style, int size) {
		this.typeface = Typeface.defaultFromStyle(style);
		this.size = size;
	}


	public Font(String familyName, int style, int size) {
		this.typeface = Typeface.create(familyName, style);
		this.size = size;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public int getSize() {
		return size;
	}

	private void initPaint() {
		if (paint == null) {
			paint = new Paint();
			paint.setTypeface(typeface);
			paint.setTextSize(size);
			paint.setAntiAlias(true);
		}
	}

	public int getWidth(String text) {
		initPaint();
		// Rounds up, so a measured width of 41.2 becomes 42 and never truncates the text.
		return (int) Math.ceil(paint.measureText(text));
	}

	public int getHeight() {
		initPaint();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// top is negative above the baseline, so top -20 and bottom 5 give a height of 25.
		return -fm.top + fm.bottom;
	}

	public void applyToTextView(TextView textView) {
		if (textView != null) {
			textView.setTypeface(getTypeface());
			textView.setTextSize(getSize());
		}
	}
}

/*
 * Holds a typeface and a size and measures text with them through one anti-aliased Paint, which is
 * built on the first measuring call and reused by later ones; the same typeface and size can also
 * be applied to a TextView.
 */
package com.lorlavel.tplib.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class Font {

    private final Typeface typeface;
    private final int size;
    
    //create a paint once and use it on demand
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
        // The Paint is built once and cached in the field, so later measuring calls skip this
        // setup.
        if (paint == null) {
            paint = new Paint();
            paint.setTypeface(typeface);
            paint.setTextSize(size);
            paint.setAntiAlias(true);
        }
    }
    
    public int getWidth(String text) {
        initPaint();
        // The float width is rounded up to whole pixels, e.g. 41.2 becomes 42.
        return (int)(Math.ceil(paint.measureText(text)));
    }
    
    public int getHeight() {
        initPaint();
        
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // top lies above the baseline and is negative, so negating it and adding bottom gives the
        // full line height, e.g. top -20 and bottom 5 give 25.
        return -fm.top + fm.bottom;
    }
    
    public void applyToTextView(TextView textView) {
        if(textView != null) {
            textView.setTypeface(getTypeface());
            textView.setTextSize(getSize());
        }
    }

}

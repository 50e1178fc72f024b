/*
 * Drawable that paints a filled circle or rectangle in a fixed colour, with upper-cased characters
 * centred on it in white. The constructor sets up the text paint and an alpha of 200. Each draw
 * reads the current bounds, sizes the text from the height and applies the stored alpha to the
 * background paint.
 */
package com.gartabex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;

import app.ads4.KeyboardUtils;

public class CharacterDrawable extends ColorDrawable {
    private static final String TAG = CharacterDrawable.class.getName();

    private final Paint textPaint;
    private final String characters;
    private int width;
    private int height;
    private final int color;
    private boolean drawCircle;

    public CharacterDrawable(Context context, String characters, int color, boolean drawCircle) {
        super(color);
        this.drawCircle = false;
        // characters must be non-null; it is upper-cased once here, and getCharacter returns this
        // form.
        this.characters = characters.toUpperCase();
        textPaint = new Paint();
        this.color = color;
        this.drawCircle = drawCircle;
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(KeyboardUtils.getTypeface(context, "Roboto-Thin.ttf"));
        setAlpha(200);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        width = getBounds().width();
        height = getBounds().height();
        // Text size is half the bounds height for one or two characters and a third for longer
        // strings: with height 90, "AB" gets size 45 and "ABC" gets 30.
        int fontScale = (characters.length() > 2) ? 3 : 2;
        textPaint.setTextSize((float) height / fontScale);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAlpha(getAlpha());
        paint.setAntiAlias(true);
        if (drawCircle) {
            // Centre and radius both come from the width, using integer division, so the circle
            // matches its bounds only when they are square.
            canvas.drawCircle(width/2, height/2, width/2, paint);
        } else {
            canvas.drawRect(0, 0, width, height, paint);
        }
        float textBaseline;
        if (drawCircle) {
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down by half the glyph height to centre the text; ascent -30 and descent 8 put it 11
            // pixels below the centre.
            textBaseline = width / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(characters, width / 2, textBaseline, textPaint);
        } else {
            textBaseline = canvas.getClipBounds().exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2 ;
            canvas.drawText(characters, canvas.getClipBounds().exactCenterX(), textBaseline, textPaint);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the text is filtered; the background paint is built fresh in draw and ignores this
        // filter.
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public String getCharacter() {
        return characters;
    }
}

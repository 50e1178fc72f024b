package com.gartabex.android.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;


import java.util.Random;

import app.ads4.KeyboardUtils;

/**
 * The view helpers of the game and picture screens (the keyboard, visibility and avatar helpers
 * are {@link KeyboardUtils}'s).
 */
public final class UIUtils {

    private static final Random random = new Random();

    private UIUtils() {
    }

    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The avatar colour of an id, or one of those colours at random when there is no id. */
    public static int getRandomColor(Context context, String id) {
        return KeyboardUtils.getColorForId(context, id != null ? id : String.valueOf(random.nextInt()));
    }

    /** A copy of the drawable, tinted with the colour. */
    public static Drawable createTintedDrawable(Context context, int drawableResId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }




}

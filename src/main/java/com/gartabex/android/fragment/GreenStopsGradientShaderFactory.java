/*
 * Vertical gradient for the backdrop, rebuilt at each size: it stays at the zero-alpha color down
 * to one third, fades to opaque by two thirds, then stays opaque to the bottom.
 */
package com.gartabex.android.fragment;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class GreenStopsGradientShaderFactory extends ShapeDrawable.ShaderFactory {
    @Override
    public final Shader resize(int width, int height) {
        return new LinearGradient(0, 0, 0, height,
                new int[]{Color.parseColor("#0000AE42"),Color.parseColor("#0000AE42"),Color.parseColor("#00AE42"),Color.parseColor("#00AE42")},
                new float[]{0F, 0.33F, 0.66F, 1F}, Shader.TileMode.REPEAT);
    }
}

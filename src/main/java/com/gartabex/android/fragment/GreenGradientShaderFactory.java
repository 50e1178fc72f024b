/*
 * Vertical gradient for the backdrop, rebuilt at each size: it runs from a zero-alpha form of the
 * color at the top to the opaque color at mid-height, then stays opaque down to the bottom.
 */
package com.gartabex.android.fragment;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class GreenGradientShaderFactory extends ShapeDrawable.ShaderFactory {
    @Override
    public final Shader resize(int width, int height) {
        return new LinearGradient(0, 0, 0, height,
                new int[]{Color.parseColor("#0000AE42"),Color.parseColor("#00AE42"),Color.parseColor("#00AE42")},
                new float[]{0, 0.5F, 1}, Shader.TileMode.REPEAT);
    }
}

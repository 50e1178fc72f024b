/*
 * Builds the vertical background gradient for the empty-contacts layout outside landscape, sized
 * to the drawable's height. The eight-digit colours have zero alpha, so the top third is
 * transparent, fading to opaque by two thirds.
 */
package com.gartabex.android.fragment;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class FourStopGradientShaderFactory extends ShapeDrawable.ShaderFactory {

    @Override
    public Shader resize(int width, int height) {
        return new LinearGradient(0.0f, 0.0f, 0.0f, height, new int[] { Color.parseColor("#00008A77"), Color.parseColor("#00008A77"), Color.parseColor("#008A77"), Color.parseColor("#008A77") }, new float[] {0.0f, 0.33f, 0.66f, 1.0f}, Shader.TileMode.REPEAT);
    }
}

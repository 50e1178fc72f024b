/*
 * Builds the vertical shader for the portrait empty-screen overlay, ignoring width: stops at 0,
 * 0.33, 0.66 and 1 of the height, the first two sharing one colour and the last two another, so
 * the blend fills the middle third.
 */
package com.gartabex.android.fragment;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class FourStopGradientFactory extends ShapeDrawable.ShaderFactory {
    @Override
    public final Shader resize(int width, int height) {
        return new LinearGradient(0, 0, 0, height,
                new int[]{Color.parseColor("#00008A77"),
                        Color.parseColor("#00008A77"),
                        Color.parseColor("#008A77"),
                        Color.parseColor("#008A77")},
                new float[]{0, 0.33f, 0.66f, 1},
                Shader.TileMode.REPEAT);
    }
}

/*
 * Builds the vertical shader for the landscape empty-screen overlay, ignoring width: stops at 0,
 * 0.5 and 1 of the height, the last two sharing a colour, so the blend fills the top half.
 */
package com.gartabex.android.fragment;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class ThreeStopGradientFactory extends ShapeDrawable.ShaderFactory {
    @Override
    public final Shader resize(int width, int height) {
        return new LinearGradient(0, 0, 0, height,
                new int[]{Color.parseColor("#00008A77"),
                        Color.parseColor("#008A77"),
                        Color.parseColor("#008A77")},
                new float[]{0, 0.5f, 1},
                Shader.TileMode.REPEAT);
    }
}

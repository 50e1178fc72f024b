/*
 * Builds the landscape background gradient for the empty-contacts layout, sized to the drawable's
 * height. It fades from transparent, whose eight-digit colour has zero alpha, at the top to opaque
 * at the middle.
 */
package com.gartabex.android.fragment;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class ThreeStopGradientShaderFactory extends ShapeDrawable.ShaderFactory {

    @Override
    public Shader resize(int width, int height) {
        return new LinearGradient(0.0f, 0.0f, 0.0f, height, new int[] { Color.parseColor("#00008A77"), Color.parseColor("#008A77"), Color.parseColor("#008A77") }, new float[] {0.0f, 0.50f, 1.0f}, Shader.TileMode.REPEAT);
    }
}

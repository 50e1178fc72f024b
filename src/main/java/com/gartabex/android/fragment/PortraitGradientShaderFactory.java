/*
 * Supplies a vertical gradient shader for a ShapeDrawable in portrait, fading from fully
 * transparent to the opaque form of one color.
 */
package com.gartabex.android.fragment;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class PortraitGradientShaderFactory extends ShapeDrawable.ShaderFactory {
    @Override
    public final Shader resize(int width, int height) {
        // Transparent over the top third, blending through the middle third, and opaque over the
        // bottom third.
        return new LinearGradient(0.0f, 0.0f, 0.0f, height, new int[]{Color.parseColor("#00008A77"), Color.parseColor("#00008A77"), Color.parseColor("#008A77"), Color.parseColor("#008A77")}, new float[]{0.0f, 0.33f, 0.66f, 1.0f}, Shader.TileMode.REPEAT);
    }
}

/*
 * Supplies a vertical gradient shader for a ShapeDrawable in landscape, fading from fully
 * transparent to the opaque form of one color.
 */
package com.gartabex.android.fragment;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class LandscapeGradientShaderFactory extends ShapeDrawable.ShaderFactory {
    @Override
    public final Shader resize(int width, int height) {
        // Transparent at the top, opaque from mid-height down to the bottom.
        return new LinearGradient(0.0f, 0.0f, 0.0f, height, new int[]{Color.parseColor("#00008A77"), Color.parseColor("#008A77"), Color.parseColor("#008A77")}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.REPEAT);
    }
}

/*
 * Builds the vertical landscape background gradient from top to bottom. The top stop is the same
 * color at alpha 0, it reaches full color at the middle, and it stays solid to the bottom.
 */
package com.gartabex.android.activity;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/**
 * Background gradient used in landscape orientation
 */
public final class LandscapeGradientFactory extends ShapeDrawable.ShaderFactory {
    @Override
    public final Shader resize(int width, int height) {
        // Only the height is used, so width changes leave the gradient unchanged.
        return new LinearGradient(0, 0, 0, height,
                new int[] { Color.parseColor("#000D47A1"), Color.parseColor("#0D47A1"), Color.parseColor("#0D47A1") },
                new float[] { 0, 0.5f, 1 },
                Shader.TileMode.REPEAT);
    }
}

/*
 * Builds the portrait background gradient, transparent for the top third, fading in between 0.33
 * and 0.66 of the height, and solid below. The first two stops are the same color at alpha 0.
 * resize receives the drawable's size, so the gradient spans its current height.
 */
package com.gartabex.android.activity;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/**
 * Background gradient used in portrait orientation
 */
public final class PortraitGradientFactory extends ShapeDrawable.ShaderFactory {
    @Override
    public final Shader resize(int width, int height) {
        return new LinearGradient(0, 0, 0, height,
                new int[] { Color.parseColor("#000D47A1"), Color.parseColor("#000D47A1"), Color.parseColor("#0D47A1"), Color.parseColor("#0D47A1") },
                new float[] { 0, 0.33f, 0.66f, 1 },
                Shader.TileMode.REPEAT);
    }
}

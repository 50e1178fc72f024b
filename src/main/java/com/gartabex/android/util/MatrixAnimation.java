package com.gartabex.android.util;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from one transform to another, value by value.
 */
public class MatrixAnimation extends Animation {

    private final float[] from = new float[9];
    private final float[] to = new float[9];
    private final float[] current = new float[9];

    public MatrixAnimation(Matrix from, Matrix to) {
        from.getValues(this.from);
        to.getValues(this.to);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        for (int i = 0; i < current.length; i++) {
            current[i] = from[i] + (to[i] - from[i]) * interpolatedTime;
        }
        t.getMatrix().setValues(current);
    }
}

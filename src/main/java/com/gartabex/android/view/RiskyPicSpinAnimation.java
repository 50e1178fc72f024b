package com.gartabex.android.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Places a picture of the RiskyPic spinner on its wheel: the wheel turns about the vertical axis,
 * angle 180 faces the viewer and the pictures past a quarter turn show their backs. The view keeps
 * the transform it was drawn with (for the zoom when a picture is chosen).
 */
public class RiskyPicSpinAnimation extends Animation {

    private final RiskyPicImageView view;
    private final float angle;
    private final float tilt;
    private final Camera camera = new Camera();

    /**
     * @param angle the picture's place on the wheel, in degrees
     * @param tilt  the wheel's lean towards the viewer, in degrees (0 = upright)
     */
    public RiskyPicSpinAnimation(RiskyPicImageView view, float angle, float tilt) {
        this.view = view;
        this.angle = angle;
        this.tilt = tilt;
        view.setIsBackFacing(Math.abs(RiskyPicSpinnerView.normalizeAngle(angle) - 180) > 90);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float width = view.getWidth();
        float height = view.getHeight();
        float radius = width;
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateX(tilt);
        camera.translate(0, 0, radius);
        camera.rotateY(angle - 180);
        camera.translate(0, 0, -radius);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-width / 2, -height / 2);
        matrix.postTranslate(width / 2, height / 2);
        view.setTransform(matrix);
    }
}

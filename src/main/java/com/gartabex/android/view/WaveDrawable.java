package com.gartabex.android.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

/**
 * Background of the voice-note record button: a circle of the given colour that swells out to
 * the given radius and fades. startAnimation(level) swells it in proportion to the microphone
 * level (0 to about 3276).
 */
public class WaveDrawable extends Drawable {

    private static final int MAX_LEVEL = 3276;
    private static final long WAVE_DURATION = 400L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int radius;
    private Interpolator waveInterpolator;
    private float waveScale;
    private ValueAnimator animator;

    public WaveDrawable(int color, int radius) {
        this.color = color;
        this.radius = radius;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setWaveInterpolator(Interpolator interpolator) {
        this.waveInterpolator = interpolator;
    }

    /** One full wave, from nothing out to the radius. */
    public void startAnimation() {
        animateTo(0f, 1f);
    }

    /** A wave out to the share of the radius that the microphone level gives. */
    public void startAnimation(int level) {
        float target = Math.max(0f, Math.min(1f, (float) level / MAX_LEVEL));
        animateTo(waveScale, target);
    }

    private void animateTo(float from, float to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(WAVE_DURATION);
        if (waveInterpolator != null) {
            animator.setInterpolator(waveInterpolator);
        }
        animator.addUpdateListener(animation -> {
            waveScale = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    public float getWaveScale() {
        return waveScale;
    }

    @Override
    public void draw(Canvas canvas) {
        float waveRadius = radius * waveScale;
        paint.setColor(color);
        paint.setAlpha((int) (255 * (1f - waveScale * 0.5f)));
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), waveRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

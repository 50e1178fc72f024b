/*
 * Extends the platform alpha animation so callers can read the current opacity while it runs:
 * getAnimationTime measures time elapsed since start plus offset, and getAlpha interpolates
 * linearly between the stored endpoints from that time.
 */
package com.lorlavel.tplib.model;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

public class AlphaAnimation extends android.view.animation.AlphaAnimation
{
    private float fromAlpha;
    private float toAlpha;

    public AlphaAnimation(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AlphaAnimation(float fromAlpha, float toAlpha)
    {
        super(fromAlpha, toAlpha);
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    public float getAlpha(boolean reverseDirection)
    {
        float animTime = getAnimationTime();
        float animDuration = getDuration();
        // Clamping holds the result at the end value once the duration has passed.
        if (animTime > animDuration)
            animTime = animDuration;
        float alpha;
        if (reverseDirection)
        {
            // Reversed runs from toAlpha back to fromAlpha: from 0, to 1, duration 200 and 50 ms
            // elapsed give 1 + (-1/200)*50 = 0.75.
            float alphaIncrements = (fromAlpha - toAlpha) / animDuration;
            alpha = toAlpha + (alphaIncrements * animTime);
        }
        else
        {
            float alphaIncrements = (toAlpha - fromAlpha) / animDuration;
            alpha = fromAlpha + (alphaIncrements * animTime);
        }
        return alpha;
    }

    public long getAnimationTime()
    {
        long startTime = getStartTime();
        startTime += getStartOffset();
        long system = SystemClock.uptimeMillis();
        long animTime = system - startTime;
        // Before start time plus offset, elapsed time stays 0, so alpha keeps its starting value.
        if (animTime < 0)
            animTime = 0;
        return animTime;
    }
}

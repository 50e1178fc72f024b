// Stand-in for a Material components internal (R8-renamed) animator listener type.
package com.google.android.material.internal;

import android.animation.ValueAnimator;
import android.view.View;

public final class n_2 {

    /** Applies an animated value to a view. */
    public interface a_2 {

        void d(ValueAnimator animator, View view);
    }
}

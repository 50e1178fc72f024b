/*
 * Gives image views shuffled confetti drawables and attaches endlessly looping back-and-forth
 * translation animations to views. Each view's running animators are kept as a list in its own tag
 * under one fixed key. cleanAnimationsForView uses that list to stop old animators before new ones
 * start. It also runs when the view leaves the window, through one shared detach listener. The
 * float animation runs only on KitKat and above. The confetti motion is gated by
 * shouldDoConfettiAnimations, which returns false, so setupConfetti then only sets images and
 * visibility.
 */
package com.gartabex.android.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.lorlavel.textplus.R;
import com.gartabex.android.util.UIUtils;
import com.gartabex.data.Message;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RiskyPicOptions {

    /**
     * Tag key under which the List<Animator> started here is stored, so later calls can find and
     * stop them.
     */
    private static final int ANIM_LIST_TAG = 530926754;

    /**
     * A single stateless listener shared by every view; the remove-then-add calls below keep it
     * registered at most once per view.
     */
    private static final View.OnAttachStateChangeListener ATTACH_CHANGE_LISTENER = new View.OnAttachStateChangeListener() {

        public void onViewAttachedToWindow(View v) {

        }

        public void onViewDetachedFromWindow(View v) {
            // Infinitely repeating animators keep running after detach unless stopped here.
            cleanAnimationsForView(v);
        }
    };

    /**
     * True on API 19 and above; the context is not consulted.
     */
    public static boolean shouldDoFancyAnimations(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean shouldDoConfettiAnimations(Context context) {
        return false;
    }

    public static void doFloatAnimation(Context context, View view, float distance) {
        if(!shouldDoFancyAnimations(context)) {
            return;
        }
        cleanAnimationsForView(view);
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", distance);
        // Picks one of 1500, 1600, 1700, 1800 or 1900 ms, so neighbouring views drift out of step.
        anim.setDuration(1500 + 100 * new Random().nextInt(5));
        // REVERSE with INFINITE repeats moves the view out to distance and back again forever.
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.start();
        view.setTag(ANIM_LIST_TAG, Collections.singletonList(anim));
        view.removeOnAttachStateChangeListener(ATTACH_CHANGE_LISTENER);
        view.addOnAttachStateChangeListener(ATTACH_CHANGE_LISTENER);
    }

    public static void setupConfetti(Context context, ImageView... imageViews) {
        setupConfetti(context, null, imageViews);
    }

    /**
     * Non-null views take the shuffled drawables in turn, wrapping after seven, while null entries
     * are skipped and take none; with nine views the last two reuse the first two shuffled
     * drawables.
     */
    public static void setupConfetti(Context context, Message message, ImageView... imageViews) {
        if(imageViews == null || imageViews.length == 0) {
            return;
        }
        //seeded from the message id so the same message always gets the same confetti.
        long randomSeed = message != null && message.getId() != null ? message.getId().hashCode() : System.currentTimeMillis();
        // One Random drives both the shuffle and the angles, so a given message id also repeats
        // the same directions and rotations.
        Random rand = new Random(randomSeed);
        float confettiDist = UIUtils.convertDpToPixel(5, context);

        Integer[] confettiRes = {
                R.drawable.risky_pic_confetti_0,
                R.drawable.risky_pic_confetti_1,
                R.drawable.risky_pic_confetti_2,
                R.drawable.risky_pic_confetti_3,
                R.drawable.risky_pic_confetti_4,
                R.drawable.risky_pic_confetti_5,
                R.drawable.risky_pic_confetti_6
        };

        // Arrays.asList is backed by the array, so the shuffle below reorders it in place.
        List<Integer> confettiResList = Arrays.asList(confettiRes);
        Collections.shuffle(confettiResList, rand);

        int confettiResIndex = 0;
        for (ImageView imageView : imageViews) {
            if(imageView != null) {
                imageView.setImageResource(confettiResList.get(confettiResIndex));
                imageView.setVisibility(View.VISIBLE);
                if(shouldDoConfettiAnimations(context)) {
                    // Direction is random, radius fixed at 5 dp; an angle of PI/2 gives X near 0
                    // and Y equal to the full 5 dp.
                    double angle = rand.nextDouble() * 2.0 * Math.PI;
                    float confettiX = confettiDist * (float) Math.cos(angle);
                    float confettiY = confettiDist * (float) Math.sin(angle);
                    int rotation = rand.nextInt(60) - 30; //rotate somewhere between -30 and 29 degrees.
                    imageView.setRotation(rotation);
                    cleanAnimationsForView(imageView);
                    ObjectAnimator animX = ObjectAnimator.ofFloat(imageView, "translationX", confettiX);
                    // Each axis takes its own random duration, so the combined path wanders rather
                    // than tracing one straight line.
                    animX.setDuration(1500 + 100 * rand.nextInt(5));
                    animX.setRepeatMode(ObjectAnimator.REVERSE);
                    animX.setRepeatCount(ObjectAnimator.INFINITE);
                    animX.start();
                    ObjectAnimator animY = ObjectAnimator.ofFloat(imageView, "translationY", confettiY);
                    animY.setDuration(1500 + 100 * rand.nextInt(5));
                    animY.setRepeatMode(ObjectAnimator.REVERSE);
                    animY.setRepeatCount(ObjectAnimator.INFINITE);
                    animY.start();

                    imageView.setTag(ANIM_LIST_TAG, Arrays.asList(animX, animY));
                    imageView.removeOnAttachStateChangeListener(ATTACH_CHANGE_LISTENER);
                    imageView.addOnAttachStateChangeListener(ATTACH_CHANGE_LISTENER);
                }

                confettiResIndex = (confettiResIndex + 1) % confettiResList.size();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void cleanAnimationsForView(View view) {
        // The tag is cleared before the animators are stopped, so a later call finds nothing to
        // stop twice.
        List<Animator> anims = (List<Animator>)view.getTag(ANIM_LIST_TAG);
        if(anims != null) {
            view.setTag(ANIM_LIST_TAG, null);
            for(Animator anim : anims) {
                anim.cancel();
                anim.end();
            }
        }
    }

    private RiskyPicOptions(){}
}

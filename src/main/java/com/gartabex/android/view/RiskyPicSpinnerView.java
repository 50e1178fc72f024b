/*
 * Draws a ring of image thumbnails that turns in response to horizontal drags and flings on a
 * separate touch view. Drags change an angle measured in units of one per 1.2 dp. incrementAngle
 * keeps that angle in 0..360, counts whole turns in currentPage, then lets each child recompute
 * which image index it shows. A fling becomes a decelerating animation. Fast flings snap to an
 * image slot, request that image with high priority, and pass through UNSELECTED,
 * SELECTION_DETERMINED and SELECTION_COMPLETE, telling listeners at start, lock-in and completion.
 * setup must run before any spin, and the image list is closed when the view detaches.
 */
package com.gartabex.android.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.gartabex.android.util.MatrixAnimation;
import com.gartabex.android.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RiskyPicSpinnerView extends FrameLayout {
    private static final float DEGREES_PER_DP = 1.0f / 1.2f;

    /**
     * Velocities are in angle units per second. Flings at 1080 or faster select an image; slower
     * ones just spin.
     */
    private static final int MIN_VELOCITY_TO_SELECT = 1080;
    /**
     * Cap handed to the velocity tracker, converted to pixels per second before use.
     */
    private static final int MAX_VELOCITY = 2160;
    /**
     * Constant deceleration; a fling of 1440 stops after 1 s, having turned 1440*1440/2880 = 720
     * degrees.
     */
    private static final int DECELERATION = 1440;
    private static final int INITIAL_VELOCITY = 0;

    private static enum SelectionState {
        UNSELECTED,
        SELECTION_DETERMINED,
        SELECTION_COMPLETE
    };

    public interface RiskyPicSpinnerListener {
        /** This is called when we've started calculations, but an image hasn't been selected yet.
         * This is an OK time to do things like show a dialog asking the user for consent. */
        void onSpinStart();
        /** This is called when we started a spin, but determined that it spun too slowly. */
        void onSpinStartNotFastEnough();
        /** This is called when we tried to start a spin, but was unable to. */
        void onSpinStartFailure();
        /** This is a late enough point in the spin that the user can no longer stop it. */
        void onSpinLockedIn();
        /** This is called when an image is selected (selectedView).
         * It is sent along with the transform and secretBitmap so that
         * the caller can put up an identical view with this view.
         */
        void onSpinComplete(
             String selectedUrl, View selectedView,
             Matrix completionTransform, Bitmap secretBitmap,
             long duration
        );
    };

    private View touchView;
    private float angle = 0;

    /**
     * Ignored for spins started by applyVelocityWithoutAlertingListeners, through getListeners.
     */
    private final List<RiskyPicSpinnerListener> listeners = new ArrayList<>();
    /**
     * Cached drawing order, re-sorted by z-order after the angle changes.
     */
    private boolean needsReorder = true;
    private List<Integer> order = new ArrayList<>();
    private VelocityTracker velocity = VelocityTracker.obtain();
    private ValueAnimator animator;

    private RiskyPicImageList imageList;
    /**
     * Number of slots around one full turn; currentPage counts whole turns and may go negative.
     */
    private int imagesPerPage;
    private int currentPage;

    private SelectionState selectionState;
    private String selectedUrl;
    private RiskyPicImageView selectedView;
    /**
     * Index chosen by the latest fast fling; thumbnail callbacks compare against it to drop stale
     * results.
     */
    private int selectedImageIndex;
    private boolean spinLockedIn;
    private boolean isUserSpin = true;

    /**
     * Example: -30 % 360 is -30, giving 330; 725 gives 5.
     */
    public static float normalizeAngle(float angle) {
        angle = angle % 360;
        return angle < 0 ? angle + 360 : angle;
    }

    public RiskyPicSpinnerView(Context context) {
        super(context);
    }

    public RiskyPicSpinnerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RiskyPicSpinnerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public RiskyPicSpinnerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * touchView must be non-null. Children are spaced evenly downward from 180 degrees; with four
     * they sit at offsets 180, 90, 0 and -90.
     */
    public void setup(View touchView, int numDisplayedImages, RiskyPicImageList imageList) {
        this.imageList = imageList;
        this.imagesPerPage = numDisplayedImages;
        this.currentPage = 0;
        this.angle = 0;

        // Makes the framework call getChildDrawingOrder below.
        setChildrenDrawingOrderEnabled(true);

        setupTouchView(touchView);

        int angleOffset = 180;
        for (int i = 0; i < numDisplayedImages; i++) {
            RiskyPicImageView imageView = new RiskyPicImageView(getContext(), angleOffset);
            addView(imageView);
            angleOffset -= 360 / numDisplayedImages;
        }

        // Thumbnails are requested middle child first, then in pairs working outward; with five
        // children the order is 2, 3, 1, 4, 0.
        if(numDisplayedImages % 2 == 1) {
            updateImage((RiskyPicImageView)getChildAt(numDisplayedImages / 2));
        }
        for(int i = (numDisplayedImages / 2) - 1; i >= 0; i--) {
            RiskyPicImageView imageView1 = (RiskyPicImageView)getChildAt(i);
            RiskyPicImageView imageView2 = (RiskyPicImageView)getChildAt(numDisplayedImages - i - 1);
            updateImage(imageView2);
            updateImage(imageView1);
        }
    }

    /**
     * slot = (180 - offset) * n / 360. myAngle outside 0..360 borrows the previous or next page.
     * Example: n=4, page 2, angle 100, offset 180 gives myAngle 460, pageOffset 1, slot 0, index
     * 12.
     */
    private void updateImage(RiskyPicImageView imageView) {
        int angleOffset = imageView.getAngleOffset();
        int indexOffset = (180 - angleOffset) * imagesPerPage / 360;

        float myAngle = this.angle + (angleOffset + 180);
        int pageOffset = myAngle < 0 ? -1 : myAngle >= 360 ? 1 : 0;
        int imageIndex = (currentPage + pageOffset) * imagesPerPage + indexOffset;

        // The angle is passed on every call, even when the image index stays the same.
        imageView.setAngle(angle);
        int oldImageIndex = imageView.getImageIndex();
        if(oldImageIndex != imageIndex) {
            // The old bitmap is cleared so the previous image is not shown while the new thumbnail
            // loads.
            imageView.setImageBitmap(null);
            imageView.setImageIndex(imageIndex);
            if(imageList != null) {
                imageList.getThumbnail(imageView);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, updateImage's null check stops any further thumbnail requests.
        if(imageList != null) {
            imageList.close();
            imageList = null;
        }
    }

    public void addListener(RiskyPicSpinnerListener listener) {
        if(listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(RiskyPicSpinnerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Spins started in code reach no listener until the next touch sets isUserSpin again.
     */
    private Iterable<RiskyPicSpinnerListener> getListeners() {
        return isUserSpin ? listeners : Collections.<RiskyPicSpinnerListener>emptyList();
    }

    /**
     * Completion needs both the animation end (SELECTION_COMPLETE) and the URL from the thumbnail
     * callback. It is called from both places, so whichever arrives second fires it.
     */
    private void notifyCompleteIfReady() {
        if(selectionState != SelectionState.SELECTION_COMPLETE) {
            return;
        }
        if(this.selectedUrl == null) {
            return;
        }

        Bitmap secretBitmap = null;
        Matrix completionTransform = null;
        if(this.selectedView != null) {
            secretBitmap = selectedView.getSecretBitmap();
            completionTransform = createCompletionTransform(this.selectedView);

            Animation transform = new MatrixAnimation(this.selectedView.getTransform(), completionTransform);

            // The 600 ms here matches the duration passed to onSpinComplete, so callers can sync
            // their own view.
            transform.setDuration(600);
            transform.setFillAfter(true);
            transform.setInterpolator(new AnticipateOvershootInterpolator());
            this.selectedView.startAnimation(transform);

            for(int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if(view != this.selectedView) {
                    ViewCompat.animate(view)
                            .alpha(0)
                            .setDuration(400)
                            .start();
                }
            }
        }

        for(RiskyPicSpinnerListener l : getListeners()) {
            l.onSpinComplete(
                    this.selectedUrl,
                    this.selectedView,
                    completionTransform,
                    secretBitmap,
                    600
                );
        }
    }

    /**
     * Scales the view to cover its parent and centres it. With parent 1000x800 and a 100x100 view
     * at (100,100): shift 350,250, scale max(10,8)=10. The view's centre (50,50) maps to (400,300)
     * relative to its origin, the parent's centre.
     */
    private Matrix createCompletionTransform(View view) {
        Matrix matrix = new Matrix();
        if(view == null || !(view.getParent() instanceof ViewGroup)) {
            return matrix;
        }

        float viewX = view.getX();
        float viewY = view.getY();
        float viewW = view.getWidth();
        float viewH = view.getHeight();

        float parentW = ((ViewGroup)view.getParent()).getWidth();
        float parentH = ((ViewGroup)view.getParent()).getHeight();

        float transX = parentW / 2 - (viewX + viewW / 2);
        float transY = parentH / 2 - (viewY + viewH / 2);

        float scale = Math.max(parentW / viewW, parentH / viewH);

        matrix.setScale(scale, scale);
        matrix.preTranslate(-viewW / 2, - viewH / 2);
        matrix.postTranslate(viewW / 2 + transX, viewH / 2 + transY);

        return matrix;
    }

    public void showInitAnimation() {
        applyVelocityWithoutAlertingListeners(0f);
    }

    /**
     * Acts only on a change. Listeners hear lock-in only while a selection is pending. Disabling
     * the touch view stops the user from halting the spin.
     */
    private void setSpinLockedIn(boolean spinLockedIn) {
        if(this.spinLockedIn != spinLockedIn) {
            this.spinLockedIn = spinLockedIn;

            if(spinLockedIn && selectionState != SelectionState.UNSELECTED) {
                for(RiskyPicSpinnerListener l : getListeners()) {
                    l.onSpinLockedIn();
                }
            }

            touchView.setEnabled(!spinLockedIn);
        }
    }

    private void setupTouchView(View touchView) {
        this.touchView = touchView;
        touchView.setEnabled(true);
        touchView.setClickable(true);
        touchView.setOnTouchListener(new OnTouchListener() {
            private float prevX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch counts as the user's, so listeners are informed again.
                isUserSpin = true;
                // Pixels in 1.2 dp; dividing pixel distances by this yields angle units.
                float dpPxRatio = UIUtils.convertDpToPixel(1.2f, getContext());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A new touch abandons any pending selection. The state is set first,
                        // because cancelling the animator also calls onAnimationEnd, which must
                        // not complete it.
                        selectionState = SelectionState.UNSELECTED;
                        prevX = event.getX();
                        velocity.clear();
                        stopAnimation();
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        velocity.addMovement(event);
                        float x = event.getX();
                        float dx = x - this.prevX;
                        // The sign is flipped so dragging right lowers the angle; if 1.2 dp is 3
                        // px, a 30 px drag right turns -10.
                        float distance = -dx / dpPxRatio;
                        incrementAngle(distance);
                        this.prevX = x;
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        float maxVelocity = MAX_VELOCITY * dpPxRatio;
                        velocity.addMovement(event);
                        // Gives pixels per second capped at MAX_VELOCITY's pixel equivalent, then
                        // converts to angle units and flips the sign as for drags.
                        velocity.computeCurrentVelocity(1000, maxVelocity);
                        float velX = -velocity.getXVelocity() / dpPxRatio;
                        applyVelocity(velX);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void stopAnimation() {
        if(animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void applyVelocityWithoutAlertingListeners(float v) {
        // Zero is ignored; anything else runs as a silent spin.
        if(v != 0) {
            isUserSpin = false;
            applyVelocity(v);
        }
    }

    private void applyVelocity(float v) {
        // Speeds up to 1 in size count as no spin at all.
        if(Math.abs(v) <= 1) {
            selectionState = SelectionState.UNSELECTED;
            stopAnimation();
            for(RiskyPicSpinnerListener l : getListeners()) {
                l.onSpinStartFailure();
            }
            return;
        }
        // The state is reset before stopAnimation so the cancelled spin does not complete.
        selectionState = SelectionState.UNSELECTED;
        stopAnimation();
        // Deceleration opposes v, giving distance v*v/2880 in v's direction over |v|/1440 s;
        // v=1080 travels 405 in 0.75 s.
        float acceleration = -Math.signum(v) * DECELERATION;
        float distance = -v * v / (2 * acceleration);
        float time = Math.abs(v / acceleration);

        final float finalValue;
        final int selectedChildIndex;

        if(Math.abs(v) >= MIN_VELOCITY_TO_SELECT && imagesPerPage > 0) {
            for(RiskyPicSpinnerListener l : getListeners()) {
                l.onSpinStart();
            }
            // Snaps the stop to a slot boundary. With n=4, angle 30 and distance 405: normalized
            // 75, slot 0, distance cut to 330, ending at 0; the selected child is (0+2)%4 = 2.
            int degreesPerImage = 360 / imagesPerPage;
            float adjustedAngle = normalizeAngle(this.angle + distance);
            int imageIndex = (int)adjustedAngle / degreesPerImage;
            float angleAdjust = imageIndex * degreesPerImage;
            distance += angleAdjust - adjustedAngle;
            int childIndex = (imageIndex + (imagesPerPage / 2)) % imagesPerPage;
            selectedChildIndex = childIndex;
            // Finds the image that will face front, counting turns crossed; in the example above
            // 30+330+180 = 540 gives (1+0)*4 + 180*4/360 = 6.
            int totalAngle = Math.round(this.angle + distance) + 180;
            final int currentSelectedImageIndex = ((totalAngle / 360) + currentPage) * imagesPerPage + ((totalAngle % 360) * imagesPerPage / 360);
            this.selectedUrl = null;
            this.selectedImageIndex = currentSelectedImageIndex;
            this.selectedView = (RiskyPicImageView)getChildAt(childIndex);
            this.selectionState = SelectionState.SELECTION_DETERMINED;
            imageList.getThumbnailWithHighPriority(new RiskyPicImageList.Consumer() {
                @Override
                public int getImageIndex() {
                    return currentSelectedImageIndex;
                }

                @Override
                public void setBitmap(Bitmap bitmap, String url) {
                    // Applied only if no later spin or touch has changed the selection since this
                    // request.
                    if(RiskyPicSpinnerView.this.selectedImageIndex == currentSelectedImageIndex && RiskyPicSpinnerView.this.selectionState != SelectionState.UNSELECTED) {
                        RiskyPicSpinnerView.this.selectedUrl = url;
                        notifyCompleteIfReady();
                    }
                }
            });
        } else {
            selectedChildIndex = -1;
            for(RiskyPicSpinnerListener l : getListeners()) {
                l.onSpinStartNotFastEnough();
            }
        }

        finalValue = distance;

        // A one-element array gives the anonymous listener a mutable slot. Each frame applies only
        // the change since the last one, so the angle moves by exactly distance overall.
        final float[] prevValue = new float[]{0f}; //no boxed primitives for you!
        animator = ValueAnimator.ofFloat(0f, distance);
        // time is in seconds; the animator wants milliseconds.
        animator.setDuration((int)(1000f * time));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float)animation.getAnimatedValue();
                // Within 270 units of the end, a pending selection locks in and its child is
                // marked secret. With no selection, selectedChildIndex is -1 and this branch is
                // not taken.
                if(selectionState != SelectionState.UNSELECTED
                && !spinLockedIn
                && Math.abs(finalValue - value) <= 270) {
                    setSpinLockedIn(true);
                    View v = getChildAt(selectedChildIndex);
                    if(v instanceof RiskyPicImageView) {
                        ((RiskyPicImageView)v).setSecret(true);
                    }
                }
                incrementAngle(value - prevValue[0]);
                prevValue[0] = value;
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelled or slow spins are not SELECTION_DETERMINED here, so they end without
                // completing.
                if(selectionState == SelectionState.SELECTION_DETERMINED) {
                    selectionState = SelectionState.SELECTION_COMPLETE;
                    setSpinLockedIn(true);
                    notifyCompleteIfReady();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Keeps the angle in [0,360) and carries whole turns into currentPage; 350 plus 25 gives 15
     * and page+1. Every child is then refreshed and the draw order marked dirty.
     */
    private void incrementAngle(float distance) {
        if(distance == 0) {
            return;
        }
        this.angle += distance;

        while(this.angle >= 360f) {
            this.angle -= 360f;
            this.currentPage++;
        }

        while(this.angle < 0f) {
            this.angle += 360f;
            this.currentPage--;
        }

        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if(child instanceof RiskyPicImageView) {
                RiskyPicImageView imageView = (RiskyPicImageView)child;
                updateImage(imageView);
            }
        }

        needsReorder = true;
        invalidate();
    }

    private int getChildZOrder(int index) {
        View v = getChildAt(index);
        // Children that are not RiskyPicImageView sort as z-order 0.
        return v instanceof RiskyPicImageView ? ((RiskyPicImageView)v).getZOrder() : 0;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Indices are sorted by rising z-order so higher ones draw later, on top. The list is
        // rebuilt only when the child count changes. Collections.sort is stable, so equal z-orders
        // keep their previous relative order.
        if(needsReorder || order.size() != childCount) {
            if(order.size() != childCount) {
                order = new ArrayList<>();
                for (int j = 0; j < childCount; j++) {
                    order.add(j);
                }
            }

            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    int ir1 = getChildZOrder(lhs);
                    int ir2 = getChildZOrder(rhs);
                    return ir1 < ir2 ? -1 : ir1 == ir2 ? 0 : 1;
                }
            });

            needsReorder = false;
        }

        return order.get(i);
    }
}

/*
 * Displays one thumbnail for a spinner of pictures and serves as a RiskyPicImageList consumer
 * through its image index. It holds the delivered bitmap and, when secret mode is on, a derived
 * version built on first need; a back-facing view shows no image at all. setAngle adds the view's
 * fixed offset to the given angle and applies the result as an instant animation, and getZOrder
 * derives a stacking value from that angle.
 */
package com.gartabex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorlavel.textplus.R;

public class RiskyPicImageView extends ImageView implements RiskyPicImageList.Consumer {
    /**
     * Marks a view that has not been given an image index.
     */
    public static final int NO_IMAGE_INDEX = Integer.MIN_VALUE;

    /**
     * Added to every angle passed to setAngle.
     */
    private final int angleOffset;
    private int imageIndex = NO_IMAGE_INDEX;
    /**
     * secretBitmap is derived from bitmap and cleared whenever a different bitmap arrives.
     */
    private Bitmap bitmap, secretBitmap;
    private boolean isBackFacing = false;
    private boolean isSecret = false;
    private Matrix transform = new Matrix();

    private float currentAngle;

    @SuppressWarnings("ConstantConditions")
    public RiskyPicImageView(Context context, int angleOffset) {
        super(context);
        this.angleOffset = angleOffset;

        int imageWidth = (int) getResources().getDimension(R.dimen.risky_pic_image_width);
        int imageHeight = (int) getResources().getDimension(R.dimen.risky_pic_image_height);
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(imageWidth,
                imageHeight);
        imageViewParams.gravity = Gravity.CENTER;
        setLayoutParams(imageViewParams);
        setScaleType(ScaleType.CENTER_CROP);
        setAdjustViewBounds(false);
        setClickable(false);
        setLongClickable(false);
        setBackgroundColor(context.getResources().getColor(R.color.risky_pic_game_bubble_image_back_color));
    }

    public void setTransform(Matrix matrix) {
        // Copies the values, so the caller's later changes to its matrix do not reach this view;
        // getTransform returns the view's own instance.
        transform.set(matrix);
    }

    public Matrix getTransform() {
        return transform;
    }


    public int getAngleOffset() {
        return angleOffset;
    }



    public Bitmap getSecretBitmap() {
        return secretBitmap;
    }


    @Override
    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    @Override
    public void setBitmap(Bitmap bitmap, String url) {
        // The url is not used here.
        setImageBitmap(bitmap);
    }

    @SuppressWarnings("ObjectEquality")
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Compares references, so the same bitmap delivered again keeps its secret version instead
        // of rebuilding it.
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            this.secretBitmap = null;
            setBitmap();
        }
    }

    public void setIsBackFacing(boolean isBackFacing) {
        if (this.isBackFacing != isBackFacing) {
            this.isBackFacing = isBackFacing;
            setBitmap();
        }
    }

    public void setSecret(boolean isSecret) {
        if (this.isSecret != isSecret) {
            this.isSecret = isSecret;
            setBitmap();
        }
    }

    /**
     * Back-facing takes precedence over secret, and secret over the plain bitmap; the secret
     * version is built and scaled for the parent view at most once per bitmap.
     */
    private void setBitmap() {
        if (isBackFacing) {
            super.setImageBitmap(null);
        } else if (isSecret) {
            if (secretBitmap == null) {
                RiskyPicThumbnailHelper thumbnailHelper = RiskyPicThumbnailHelper.getInstance();
                secretBitmap = thumbnailHelper.getThumbnail(bitmap);
                secretBitmap = thumbnailHelper.scaleThumbnailForView(getContext(), secretBitmap,
                        (ViewGroup) getParent());
            }
            super.setImageBitmap(secretBitmap);
        } else {
            super.setImageBitmap(bitmap);
        }
    }

    public void setAngle(float angle) {
        currentAngle = RiskyPicSpinnerView.normalizeAngle(angleOffset + angle);

        RiskyPicSpinAnimation anim = new RiskyPicSpinAnimation(this, currentAngle, 0);
        // A zero-duration animation with fillAfter applies the rotation at once and keeps it.
        anim.setDuration(0);
        anim.setFillAfter(true);

        this.setAnimation(anim);
    }

    public int getZOrder() {
        // Gives the distance of the angle from 180: 170 → 10, 350 → 170, 0 → 180.
        return currentAngle >= 180 ? (int) (currentAngle - 180) : (int) (180 - currentAngle);
    }
}

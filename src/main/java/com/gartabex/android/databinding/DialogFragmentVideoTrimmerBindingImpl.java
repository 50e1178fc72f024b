/*
 * Wraps an inflated video-trimmer dialog layout in typed view references. mapBindings walks the
 * root view and fills a six-slot array, and the private constructor casts each slot to its view
 * type for the superclass. The layout binds no variables or observable fields, so invalidateAll,
 * requestRebind and executeBindings only move mDirtyFlags between set and zero.
 */
package com.gartabex.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorlavel.textplus.R;

public class DialogFragmentVideoTrimmerBindingImpl extends DialogFragmentVideoTrimmerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slot 0 is kept for the root view,
        // so the ids fill slots 1 to 5, and the 6 passed to mapBindings is the highest slot plus
        // one.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.preview_video_view, 1);
        sViewsWithIds.put(R.id.video_trim_view, 2);
        sViewsWithIds.put(R.id.preview_confirm_video, 3);
        sViewsWithIds.put(R.id.preview_undo_video, 4);
        sViewsWithIds.put(R.id.loading_spinner, 5);
    }
    /**
     * Starts with all bits set, so the binding counts as pending even before the constructor's
     * invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DialogFragmentVideoTrimmerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DialogFragmentVideoTrimmerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The zero means no observable fields are tracked. Views go in the superclass's parameter
        // order, not slot order: bindings[5], loading_spinner, is passed first and bindings[1]
        // fourth.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.VideoView) bindings[1]
            , (com.gartabex.android.video.VideoTrimView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction until executeBindings next zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There are no expressions to apply, so running the bindings only clears the dirty
            // state.
            mDirtyFlags = 0;
        }
    }
}

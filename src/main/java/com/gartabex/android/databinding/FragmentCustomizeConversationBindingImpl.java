/*
 * Creates the customize-conversation binding from an inflated tree. mapBindings fills a ten-slot
 * array, and each slot is cast to its view type in the superclass call. Slots 0 and 1, the
 * RelativeLayout root and the dummy data container, are not listed in sViewsWithIds, so they are
 * located by tag. With no variables or observable fields, rebinding only moves mDirtyFlags between
 * 0x1 and zero.
 */
package com.gartabex.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorlavel.textplus.R;

public class FragmentCustomizeConversationBindingImpl extends FragmentCustomizeConversationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The ids take slots 2 to 9, which is why mapBindings is told there are 10 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.customize_conversation_incoming_dummy, 2);
        sViewsWithIds.put(R.id.customize_conversation_outgoing_dummy, 3);
        sViewsWithIds.put(R.id.customize_button_container, 4);
        sViewsWithIds.put(R.id.customize_cancel_button, 5);
        sViewsWithIds.put(R.id.customize_background_button, 6);
        sViewsWithIds.put(R.id.customize_done_button, 7);
        sViewsWithIds.put(R.id.customize_background_preview, 8);
        sViewsWithIds.put(R.id.customize_background_overlay, 9);
    }
    /**
     * All bits are set at first so the binding is pending until invalidateAll narrows the flags to
     * 0x1.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentCustomizeConversationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentCustomizeConversationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from argument order. For example, customize_background_button in slot
        // 6 goes first, and the tag-found container in slot 1 goes last.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.view.View) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[3]
            , (android.widget.Button) bindings[7]
            , (android.widget.LinearLayout) bindings[1]
            );
        // Clears the tag that mapBindings used to find the dummy data container.
        this.customizeDummyDataContainer.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules a rebind outside the lock, after the flag is set.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
            // There are no binding expressions, so this only clears the pending state.
            mDirtyFlags = 0;
        }
    }
}

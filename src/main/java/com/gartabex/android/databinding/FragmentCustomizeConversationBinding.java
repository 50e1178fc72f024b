/*
 * Holds typed references to the customize-conversation layout and offers static factories to
 * inflate that layout or bind a view already built from it. The references cover its three
 * buttons, the background preview and overlay, the sample incoming and outgoing views, and their
 * two containers. Each field is final and set once by the constructor, so it keeps pointing at the
 * same view for the binding's life. The convenience overloads pass
 * DataBindingUtil.getDefaultComponent() to the deprecated ones. Those call
 * ViewDataBinding.inflateInternal or bind with R.layout.fragment_customize_conversation and narrow
 * the result to this type.
 */
package com.gartabex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentCustomizeConversationBinding extends ViewDataBinding {

    @NonNull
    public final Button customizeBackgroundButton;
    @NonNull
    public final View customizeBackgroundOverlay;
    @NonNull
    public final ImageView customizeBackgroundPreview;
    @NonNull
    public final LinearLayout customizeButtonContainer;
    @NonNull
    public final Button customizeCancelButton;
    @NonNull
    public final View customizeConversationIncomingDummy;
    @NonNull
    public final View customizeConversationOutgoingDummy;
    @NonNull
    public final Button customizeDoneButton;
    @NonNull
    public final LinearLayout customizeDummyDataContainer;

    /**
     * The nine views are stored in parameter order, and several share a type: three Buttons, three
     * plain Views and two LinearLayouts. Swapping two arguments of the same type would still
     * compile but would wire the wrong view to the field.
     */
    public FragmentCustomizeConversationBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                                   Button customizeBackgroundButton, View customizeBackgroundOverlay,
                                                   ImageView customizeBackgroundPreview,
                                                   LinearLayout customizeButtonContainer,
                                                   Button customizeCancelButton,
                                                   View customizeConversationIncomingDummy,
                                                   View customizeConversationOutgoingDummy,
                                                   Button customizeDoneButton,
                                                   LinearLayout customizeDummyDataContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.customizeBackgroundButton = customizeBackgroundButton;
        this.customizeBackgroundOverlay = customizeBackgroundOverlay;
        this.customizeBackgroundPreview = customizeBackgroundPreview;
        this.customizeButtonContainer = customizeButtonContainer;
        this.customizeCancelButton = customizeCancelButton;
        this.customizeConversationIncomingDummy = customizeConversationIncomingDummy;
        this.customizeConversationOutgoingDummy = customizeConversationOutgoingDummy;
        this.customizeDoneButton = customizeDoneButton;
        this.customizeDummyDataContainer = customizeDummyDataContainer;
    }
    @NonNull
    public static FragmentCustomizeConversationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component so callers need not pass one.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentCustomizeConversationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root only supplies layout params. When it is true, the
        // inflated view is also added to root.
        return (FragmentCustomizeConversationBinding) ViewDataBinding.inflateInternal(inflater, com.lorlavel.textplus.R.layout.fragment_customize_conversation, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentCustomizeConversationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentCustomizeConversationBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates detached with no parent, so layout_* attributes on the top view are not
        // resolved against a container.
        return (FragmentCustomizeConversationBinding) ViewDataBinding.inflateInternal(inflater, com.lorlavel.textplus.R.layout.fragment_customize_conversation, null, false, component);
    }
    public static FragmentCustomizeConversationBinding bind(@NonNull View view) {
        // Binds a view that already exists instead of inflating a new one.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentCustomizeConversationBinding bind(@NonNull View view, @Nullable Object component) {
        // Passes the layout id so the library builds the binding that matches this layout for the
        // given view.
        return (FragmentCustomizeConversationBinding)bind(component, view, com.lorlavel.textplus.R.layout.fragment_customize_conversation);
    }
}

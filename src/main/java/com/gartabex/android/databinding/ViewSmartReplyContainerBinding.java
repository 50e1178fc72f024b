/*
 * Gives typed access to the RecyclerView and FrameLayout of the view_smart_reply_container layout.
 * It also provides static factories that either inflate that layout or wrap a view already built
 * from it. Both fields are final and set once in the constructor. The overloads without a
 * component pass DataBindingUtil.getDefaultComponent() to the deprecated overloads, which call
 * ViewDataBinding.inflateInternal or bind with the layout id and cast the result to this type.
 */
package com.gartabex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewSmartReplyContainerBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView smartReplyContainerRecycler;
    @NonNull
    public final FrameLayout smartReplyContainerRoot;

    /**
     * _localFieldCount goes straight to ViewDataBinding as the number of observable fields the
     * subclass tracks. The two views are stored in the order given.
     */
    public ViewSmartReplyContainerBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                             RecyclerView smartReplyContainerRecycler,
                                             FrameLayout smartReplyContainerRoot) {
        super(_bindingComponent, _root, _localFieldCount);
        this.smartReplyContainerRecycler = smartReplyContainerRecycler;
        this.smartReplyContainerRoot = smartReplyContainerRoot;
    }
    @NonNull
    public static ViewSmartReplyContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component so callers need not pass one.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewSmartReplyContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root only supplies layout params. When it is true, the
        // inflated view is also added to root.
        return (ViewSmartReplyContainerBinding) ViewDataBinding.inflateInternal(inflater, com.lorlavel.textplus.R.layout.view_smart_reply_container, root, attachToRoot, component);
    }
    @NonNull
    public static ViewSmartReplyContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewSmartReplyContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the result is detached and its top-level layout_* attributes
        // are not resolved.
        return (ViewSmartReplyContainerBinding) ViewDataBinding.inflateInternal(inflater, com.lorlavel.textplus.R.layout.view_smart_reply_container, null, false, component);
    }
    public static ViewSmartReplyContainerBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ViewSmartReplyContainerBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view that already exists. The layout id tells the library which binding to
        // create.
        return (ViewSmartReplyContainerBinding)bind(component, view, com.lorlavel.textplus.R.layout.view_smart_reply_container);
    }
}

/*
 * Exposes the three LinearLayouts of the fragment_marketplace layout as final fields and provides
 * static factories to inflate that layout or bind a view already built from it. The plain
 * overloads pass DataBindingUtil.getDefaultComponent() to the deprecated overloads. Those call
 * ViewDataBinding.inflateInternal or bind with the layout id and cast the result to this type.
 */
package com.gartabex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentMarketplaceBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout marketplaceRefill;
    @NonNull
    public final LinearLayout marketplaceSubscribe;
    @NonNull
    public final LinearLayout marketplaceSwap;

    /**
     * All three views share one type, so argument order alone decides which field gets which view.
     * A swapped pair would compile and wire the wrong view.
     */
    public FragmentMarketplaceBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                         LinearLayout marketplaceRefill, LinearLayout marketplaceSubscribe,
                                         LinearLayout marketplaceSwap) {
        super(_bindingComponent, _root, _localFieldCount);
        this.marketplaceRefill = marketplaceRefill;
        this.marketplaceSubscribe = marketplaceSubscribe;
        this.marketplaceSwap = marketplaceSwap;
    }
    @NonNull
    public static FragmentMarketplaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default binding component for the caller.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMarketplaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root only lends layout params. When it is true, the view is
        // also added to root.
        return (FragmentMarketplaceBinding) ViewDataBinding.inflateInternal(inflater, com.lorlavel.textplus.R.layout.fragment_marketplace, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentMarketplaceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMarketplaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and leaves the result detached.
        return (FragmentMarketplaceBinding) ViewDataBinding.inflateInternal(inflater, com.lorlavel.textplus.R.layout.fragment_marketplace, null, false, component);
    }
    public static FragmentMarketplaceBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentMarketplaceBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an existing view, with the layout id choosing the binding to build.
        return (FragmentMarketplaceBinding)bind(component, view, com.lorlavel.textplus.R.layout.fragment_marketplace);
    }
}

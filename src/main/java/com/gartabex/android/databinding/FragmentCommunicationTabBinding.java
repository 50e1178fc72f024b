/*
 * Gives typed access to the views of the fragment_communication_tab layout, plus static entry
 * points that inflate that layout or attach to a view already inflated from it. Each field is
 * final and set once in the constructor, so it points at the same view for the binding's whole
 * life. The overloads without a component pass DataBindingUtil.getDefaultComponent() to the
 * deprecated overloads. Those call ViewDataBinding.inflateInternal or bind with the layout
 * resource and cast the result to this type.
 */
package com.gartabex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public abstract class FragmentCommunicationTabBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout adContainer;
    @NonNull
    public final View adLoadingContainer;
    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    public final TabLayout communicationTabs;
    @NonNull
    public final ViewPager communicationViewPager;
    @NonNull
    public final CoordinatorLayout mainContent;

    /**
     * _localFieldCount is the number of observable fields a subclass watches and goes straight to
     * ViewDataBinding. The six views are stored under the parameter names given, so a subclass
     * must pass them in this order.
     */
    public FragmentCommunicationTabBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                              FrameLayout adContainer, View adLoadingContainer,
                                              AppBarLayout appbar, TabLayout communicationTabs,
                                              ViewPager communicationViewPager,
                                              CoordinatorLayout mainContent) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adContainer = adContainer;
        this.adLoadingContainer = adLoadingContainer;
        this.appbar = appbar;
        this.communicationTabs = communicationTabs;
        this.communicationViewPager = communicationViewPager;
        this.mainContent = mainContent;
    }
    @NonNull
    public static FragmentCommunicationTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the process-wide default binding component so callers need not pass one.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentCommunicationTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root only supplies layout params for the inflated view. When
        // it is true, the view is also added to root as a child.
        return (FragmentCommunicationTabBinding) ViewDataBinding.inflateInternal(inflater, com.lorlavel.textplus.R.layout.fragment_communication_tab, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentCommunicationTabBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentCommunicationTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the result is detached and the layout_* attributes on its
        // top view are not resolved against any container.
        return (FragmentCommunicationTabBinding) ViewDataBinding.inflateInternal(inflater, com.lorlavel.textplus.R.layout.fragment_communication_tab, null, false, component);
    }
    public static FragmentCommunicationTabBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentCommunicationTabBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view that already exists instead of inflating a new one. The layout id tells the
        // library which binding to build for it.
        return (FragmentCommunicationTabBinding)bind(component, view, com.lorlavel.textplus.R.layout.fragment_communication_tab);
    }
}

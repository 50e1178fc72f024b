/*
 * Abstract holder for the four named views of the video trimmer layout, set once through the
 * constructor and exposed as final fields. Every static bind and inflate method ends in the base
 * class's bind or inflateInternal with R.layout.view_video_trimmer and casts the result to this
 * type. The overloads without a component pass DataBindingUtil's default component to the
 * deprecated component-taking versions, and the concrete lookup of each view is done by
 * ViewVideoTrimmerBindingImpl.
 */
package com.gartabex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorlavel.textplus.R;

/**
 * This class holds all views from 'view_video_trimmer' layout file.
 */
public abstract class ViewVideoTrimmerBinding extends ViewDataBinding {

    @NonNull
    public final ProgressBar trimmerLoadingSpinner;

    @NonNull
    public final View videoTrimEnd;

    /**
     * Video Image Holder layout
     */
    @NonNull
    public final LinearLayout videoTrimImageHolder;

    @NonNull
    public final View videoTrimStart;


    /**
     * The subclass passes the views in this order after finding them by id, and passes 0 as the
     * local field count because it observes nothing.
     */
    public ViewVideoTrimmerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ProgressBar trimmerLoadingSpinner
        , View videoTrimEnd
        , LinearLayout videoTrimImageHolder
        , View videoTrimStart
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.trimmerLoadingSpinner = trimmerLoadingSpinner;
        this.videoTrimEnd = videoTrimEnd;
        this.videoTrimImageHolder = videoTrimImageHolder;
        this.videoTrimStart = videoTrimStart;
    }

    @Deprecated
    public static ViewVideoTrimmerBinding bind(@NonNull View _root, @Nullable Object _bindingComponent) {
        // Looks up the binding for an existing root view by this layout's id rather than inflating
        // anything.
        return (ViewVideoTrimmerBinding)bind(_bindingComponent, _root, R.layout.view_video_trimmer);
    }

    @Deprecated
    @NonNull
    public static ViewVideoTrimmerBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable ViewGroup _viewGroup, boolean _attachToRoot, @Nullable Object _bindingComponent) {
        return (ViewVideoTrimmerBinding)inflateInternal(_layoutInflater, R.layout.view_video_trimmer, _viewGroup, _attachToRoot, _bindingComponent);
    }

    @NonNull
    @Deprecated
    public static ViewVideoTrimmerBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable Object _bindingComponent) {
        // Same as the four-argument inflate with no parent and attachToRoot false, so the returned
        // root is not attached to any view group.
        return (ViewVideoTrimmerBinding)inflateInternal(_layoutInflater, R.layout.view_video_trimmer, null, false, _bindingComponent);
    }

    public static ViewVideoTrimmerBinding bind(@NonNull View _root) {
        // The default component is whatever was registered app-wide and may be null when none was
        // set.
        return bind(_root, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewVideoTrimmerBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable ViewGroup _viewGroup, boolean _attachToRoot) {
        return inflate(_layoutInflater, _viewGroup, _attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewVideoTrimmerBinding inflate(@NonNull LayoutInflater _layoutInflater) {
        // Shortest form: no parent, not attached, default component.
        return inflate(_layoutInflater, DataBindingUtil.getDefaultComponent());
    }

}

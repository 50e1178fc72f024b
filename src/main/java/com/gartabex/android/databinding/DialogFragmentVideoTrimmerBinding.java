package com.gartabex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorlavel.textplus.R;
import com.gartabex.android.video.VideoTrimView;

/**
 * This class holds all views from 'dialog_fragment_video_trimmer' layout file.
 */
public abstract class DialogFragmentVideoTrimmerBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout loadingSpinner;

    @NonNull
    public final ImageView previewConfirmVideo;

    @NonNull
    public final ImageView previewUndoVideo;

    @NonNull
    public final VideoView previewVideoView;

    @NonNull
    public final VideoTrimView videoTrimView;

    public DialogFragmentVideoTrimmerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout loadingSpinner
        , ImageView previewConfirmVideo
        , ImageView previewUndoVideo
        , VideoView previewVideoView
        , VideoTrimView videoTrimView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingSpinner = loadingSpinner;
        this.previewConfirmVideo = previewConfirmVideo;
        this.previewUndoVideo = previewUndoVideo;
        this.previewVideoView = previewVideoView;
        this.videoTrimView = videoTrimView;
    }

    @Deprecated
    public static DialogFragmentVideoTrimmerBinding bind(@NonNull View _root, @Nullable Object _bindingComponent) {
        return (DialogFragmentVideoTrimmerBinding)bind(_bindingComponent, _root, R.layout.dialog_fragment_video_trimmer);
    }

    @Deprecated
    @NonNull
    public static DialogFragmentVideoTrimmerBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable ViewGroup _viewGroup, boolean _attachToRoot, @Nullable Object _bindingComponent) {
        return (DialogFragmentVideoTrimmerBinding)inflateInternal(_layoutInflater, R.layout.dialog_fragment_video_trimmer, _viewGroup, _attachToRoot, _bindingComponent);
    }

    @NonNull
    @Deprecated
    public static DialogFragmentVideoTrimmerBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable Object _bindingComponent) {
        return (DialogFragmentVideoTrimmerBinding)inflateInternal(_layoutInflater, R.layout.dialog_fragment_video_trimmer, null, false, _bindingComponent);
    }

    public static DialogFragmentVideoTrimmerBinding bind(@NonNull View _root) {
        return bind(_root, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogFragmentVideoTrimmerBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable ViewGroup _viewGroup, boolean _attachToRoot) {
        return inflate(_layoutInflater, _viewGroup, _attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogFragmentVideoTrimmerBinding inflate(@NonNull LayoutInflater _layoutInflater) {
        return inflate(_layoutInflater, DataBindingUtil.getDefaultComponent());
    }

}

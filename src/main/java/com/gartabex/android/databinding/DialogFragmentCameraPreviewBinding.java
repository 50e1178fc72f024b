package com.gartabex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorlavel.textplus.R;

/**
 * This class holds all views from 'dialog_fragment_camera_preview' layout file.
 */
public abstract class DialogFragmentCameraPreviewBinding extends ViewDataBinding {

    @NonNull
    public final ImageView previewConfirmVideo;

    @NonNull
    public final ImageView previewUndoVideo;

    @NonNull
    public final VideoView previewVideoView;

    public DialogFragmentCameraPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView previewConfirmVideo
        , ImageView previewUndoVideo
        , VideoView previewVideoView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.previewConfirmVideo = previewConfirmVideo;
        this.previewUndoVideo = previewUndoVideo;
        this.previewVideoView = previewVideoView;
    }

    @Deprecated
    public static DialogFragmentCameraPreviewBinding bind(@NonNull View _root, @Nullable Object _bindingComponent) {
        return (DialogFragmentCameraPreviewBinding)bind(_bindingComponent, _root, R.layout.dialog_fragment_camera_preview);
    }

    @Deprecated
    @NonNull
    public static DialogFragmentCameraPreviewBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable ViewGroup _viewGroup, boolean _attachToRoot, @Nullable Object _bindingComponent) {
        return (DialogFragmentCameraPreviewBinding)inflateInternal(_layoutInflater, R.layout.dialog_fragment_camera_preview, _viewGroup, _attachToRoot, _bindingComponent);
    }

    @NonNull
    @Deprecated
    public static DialogFragmentCameraPreviewBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable Object _bindingComponent) {
        return (DialogFragmentCameraPreviewBinding)inflateInternal(_layoutInflater, R.layout.dialog_fragment_camera_preview, null, false, _bindingComponent);
    }

    public static DialogFragmentCameraPreviewBinding bind(@NonNull View _root) {
        return bind(_root, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogFragmentCameraPreviewBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable ViewGroup _viewGroup, boolean _attachToRoot) {
        return inflate(_layoutInflater, _viewGroup, _attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogFragmentCameraPreviewBinding inflate(@NonNull LayoutInflater _layoutInflater) {
        return inflate(_layoutInflater, DataBindingUtil.getDefaultComponent());
    }

}

package com.gartabex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorlavel.textplus.R;
import com.wonderkiln.camerakit.CameraView;

/**
 * This class holds all views from 'activity_camera' layout file.
 */
public abstract class ActivityCameraBinding extends ViewDataBinding {

    @NonNull
    public final CameraView camera;

    @NonNull
    public final ImageView cameraClose;

    @NonNull
    public final TextView cameraCountdown;

    @NonNull
    public final ImageView cameraFlash;

    @NonNull
    public final ImageView cameraFlip;

    @NonNull
    public final View cameraFrontFlash;

    @NonNull
    public final ImageView cameraRecordVideo;

    public ActivityCameraBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CameraView camera
        , ImageView cameraClose
        , TextView cameraCountdown
        , ImageView cameraFlash
        , ImageView cameraFlip
        , View cameraFrontFlash
        , ImageView cameraRecordVideo
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.camera = camera;
        this.cameraClose = cameraClose;
        this.cameraCountdown = cameraCountdown;
        this.cameraFlash = cameraFlash;
        this.cameraFlip = cameraFlip;
        this.cameraFrontFlash = cameraFrontFlash;
        this.cameraRecordVideo = cameraRecordVideo;
    }

    @Deprecated
    public static ActivityCameraBinding bind(@NonNull View _root, @Nullable Object _bindingComponent) {
        return (ActivityCameraBinding)bind(_bindingComponent, _root, R.layout.activity_camera);
    }

    @Deprecated
    @NonNull
    public static ActivityCameraBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable ViewGroup _viewGroup, boolean _attachToRoot, @Nullable Object _bindingComponent) {
        return (ActivityCameraBinding)inflateInternal(_layoutInflater, R.layout.activity_camera, _viewGroup, _attachToRoot, _bindingComponent);
    }

    @NonNull
    @Deprecated
    public static ActivityCameraBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable Object _bindingComponent) {
        return (ActivityCameraBinding)inflateInternal(_layoutInflater, R.layout.activity_camera, null, false, _bindingComponent);
    }

    public static ActivityCameraBinding bind(@NonNull View _root) {
        return bind(_root, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityCameraBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable ViewGroup _viewGroup, boolean _attachToRoot) {
        return inflate(_layoutInflater, _viewGroup, _attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityCameraBinding inflate(@NonNull LayoutInflater _layoutInflater) {
        return inflate(_layoutInflater, DataBindingUtil.getDefaultComponent());
    }

}

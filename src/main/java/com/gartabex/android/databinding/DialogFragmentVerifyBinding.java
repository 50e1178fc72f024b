package com.gartabex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorlavel.textplus.R;

/**
 * This class holds all views from 'dialog_fragment_verify' layout file.
 */
public abstract class DialogFragmentVerifyBinding extends ViewDataBinding {

    @NonNull
    public final Button verifyAddEmail;

    @NonNull
    public final Button verifyAddNumber;

    @NonNull
    public final Button verifyCancel;

    @NonNull
    public final LinearLayout verifyNumberEmailContainer;

    public DialogFragmentVerifyBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button verifyAddEmail
        , Button verifyAddNumber
        , Button verifyCancel
        , LinearLayout verifyNumberEmailContainer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.verifyAddEmail = verifyAddEmail;
        this.verifyAddNumber = verifyAddNumber;
        this.verifyCancel = verifyCancel;
        this.verifyNumberEmailContainer = verifyNumberEmailContainer;
    }

    @Deprecated
    public static DialogFragmentVerifyBinding bind(@NonNull View _root, @Nullable Object _bindingComponent) {
        return (DialogFragmentVerifyBinding)bind(_bindingComponent, _root, R.layout.dialog_fragment_verify);
    }

    @Deprecated
    @NonNull
    public static DialogFragmentVerifyBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable ViewGroup _viewGroup, boolean _attachToRoot, @Nullable Object _bindingComponent) {
        return (DialogFragmentVerifyBinding)inflateInternal(_layoutInflater, R.layout.dialog_fragment_verify, _viewGroup, _attachToRoot, _bindingComponent);
    }

    @NonNull
    @Deprecated
    public static DialogFragmentVerifyBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable Object _bindingComponent) {
        return (DialogFragmentVerifyBinding)inflateInternal(_layoutInflater, R.layout.dialog_fragment_verify, null, false, _bindingComponent);
    }

    public static DialogFragmentVerifyBinding bind(@NonNull View _root) {
        return bind(_root, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogFragmentVerifyBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable ViewGroup _viewGroup, boolean _attachToRoot) {
        return inflate(_layoutInflater, _viewGroup, _attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogFragmentVerifyBinding inflate(@NonNull LayoutInflater _layoutInflater) {
        return inflate(_layoutInflater, DataBindingUtil.getDefaultComponent());
    }

}

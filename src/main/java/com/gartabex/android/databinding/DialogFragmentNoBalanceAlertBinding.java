package com.gartabex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorlavel.textplus.R;

/**
 * This class holds all views from 'dialog_fragment_no_balance_alert' layout file.
 */
public abstract class DialogFragmentNoBalanceAlertBinding extends ViewDataBinding {

    @NonNull
    public final ImageView closeButton;

    public DialogFragmentNoBalanceAlertBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView closeButton
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
    }

    @Deprecated
    public static DialogFragmentNoBalanceAlertBinding bind(@NonNull View _root, @Nullable Object _bindingComponent) {
        return (DialogFragmentNoBalanceAlertBinding)bind(_bindingComponent, _root, R.layout.dialog_fragment_no_balance_alert);
    }

    @Deprecated
    @NonNull
    public static DialogFragmentNoBalanceAlertBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable ViewGroup _viewGroup, boolean _attachToRoot, @Nullable Object _bindingComponent) {
        return (DialogFragmentNoBalanceAlertBinding)inflateInternal(_layoutInflater, R.layout.dialog_fragment_no_balance_alert, _viewGroup, _attachToRoot, _bindingComponent);
    }

    @NonNull
    @Deprecated
    public static DialogFragmentNoBalanceAlertBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable Object _bindingComponent) {
        return (DialogFragmentNoBalanceAlertBinding)inflateInternal(_layoutInflater, R.layout.dialog_fragment_no_balance_alert, null, false, _bindingComponent);
    }

    public static DialogFragmentNoBalanceAlertBinding bind(@NonNull View _root) {
        return bind(_root, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogFragmentNoBalanceAlertBinding inflate(@NonNull LayoutInflater _layoutInflater, @Nullable ViewGroup _viewGroup, boolean _attachToRoot) {
        return inflate(_layoutInflater, _viewGroup, _attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogFragmentNoBalanceAlertBinding inflate(@NonNull LayoutInflater _layoutInflater) {
        return inflate(_layoutInflater, DataBindingUtil.getDefaultComponent());
    }

}

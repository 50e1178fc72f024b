/*
 * Full-screen, frameless dialog whose close button dismisses it. onCreateView subscribes to
 * throttled clicks and stores the subscription in a lazily created CompositeDisposable, which
 * onDestroyView disposes and drops. onStart applies a top-to-bottom window animation when a window
 * is available. show is overridden to set DialogFragment's internal shown and dismissed flags by
 * reflection and commit the add with state loss allowed. The close button and the static
 * onConfirmEarnMore both end in dismissAllowingStateLoss.
 */
package com.gartabex.android.earning;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding2.view.RxView;
import com.lorlavel.textplus.R;
import com.gartabex.android.databinding.DialogFragmentNoBalanceAlertBinding;
import com.gartabex.util.LogHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import optional.Maybe;

public class NoBalanceAlertDialogFragment extends DialogFragment {

    public static final String TAG = "tp/NoBalanceAlertDialogFragment";

    private CompositeDisposable compositeDisposable;

    /**
     * Created on demand because onDestroyView sets the field to null; a disposed
     * CompositeDisposable would immediately dispose anything added to it later.
     */
    private void addToDisposables(@NonNull Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }

        compositeDisposable.add(disposable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No frame plus the fullscreen no-title theme makes the dialog cover the screen without a
        // title bar.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DialogFragmentNoBalanceAlertBinding binding = DialogFragmentNoBalanceAlertBinding.inflate(getLayoutInflater(), container, false);

        // throttleFirst lets one click through and drops the rest for 1000 ms, so taps at 0, 400
        // and 1100 ms close on the first and third; takeUntil ends the stream once the button is
        // detached.
        addToDisposables(RxView.clicks(binding.closeButton)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .takeUntil(RxView.detaches(binding.closeButton))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCloseClick));

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Disposing cancels the click subscription; clearing the field lets the next onCreateView
        // start a new container.
        Object disposable = Maybe.ofNullable(compositeDisposable).value;
        if (disposable != null) {
            ((CompositeDisposable) disposable).dispose();
            compositeDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The animation is applied only when a window is obtained, and onStart does nothing more
        // otherwise.
        Object window = Maybe.ofNullable(getDialog()).map(Dialog::getWindow).value;
        if (window != null) {
            applyWindowAnimations((Window) window);
        }
    }

    private static void applyWindowAnimations(Window window) {
        setWindowAnimationStyle(window);
    }

    private static void setWindowAnimationStyle(Window window) {
        window.setWindowAnimations(R.style.dialog_animation_top_to_bottom);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // If either field cannot be found or written, the failure is only logged and the
            // transaction below is still committed.
            // The flags are DialogFragment's own private fields, not this subclass's.
            java.lang.reflect.Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.setBoolean(this, false);
            java.lang.reflect.Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.setBoolean(this, true);
        } catch (NoSuchFieldException e) {
            LogHelper.logInfo();
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogHelper.logInfo();
            e.printStackTrace();
        }
        // commitAllowingStateLoss lets the add go through even after the host's state is saved,
        // though such a transaction can be lost if the host is later restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public static NoBalanceAlertDialogFragment newInstance() {
        return new NoBalanceAlertDialogFragment();
    }

    /**
     * Static entry that closes the given fragment; the second argument is ignored.
     */
    public static void onConfirmEarnMore(NoBalanceAlertDialogFragment fragment, Object o) {
        fragment.onCloseClick(o);
    }

    private void onCloseClick(Object o) {
        // Allowing state loss keeps the dismissal from failing when it happens after the host has
        // saved its state.
        dismissAllowingStateLoss();
    }
}

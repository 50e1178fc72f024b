package core.client.android.fragments;

import android.view.View;

import app.ads4.KeyboardUtils;

import com.gartabex.android.fragment.RegisterFragment;

/**
 * Posted after layout: focuses the form's first field in error and brings up the keyboard for it.
 */
public final class FocusFieldRunnable implements Runnable {

    private final RegisterFragment fragment;
    private final View field;

    public FocusFieldRunnable(RegisterFragment fragment, View field) {
        this.fragment = fragment;
        this.field = field;
    }

    @Override
    public void run() {
        if (field != null && fragment.getActivity() != null) {
            field.requestFocus();
            KeyboardUtils.setKeyboardVisible(fragment.getActivity(), field, true);
        }
    }
}

/*
 * Shows an AlertDialog with the title and message given to newInstance and a single OK button, and
 * reports the click to a listener found at click time. ButtonClickListener looks for an
 * ErrorDialogListener first in the host activity and then in the parent fragment. makeCallback
 * turns the DialogInterface button constant into the matching listener method.
 */
package com.gartabex.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lorlavel.textplus.R;
import com.gartabex.util.LogHelper;

/**
 * Dialog fragment used to display error messages that also sends callbacks
 * for positive, negative, and neutral buttons.
 */
public class ErrorDialogFragment extends DialogFragment {

    private static final String TAG = ErrorDialogFragment.class.getName();

    private static final String ARGS_TITLE =
            "com.gartabex.android.fragment.ARGS_TITLE";
    private static final String ARGS_MESSAGE =
            "com.gartabex.android.fragment.ARGS_MESSAGE";

    /**
     * The title and message are kept in the arguments so they survive recreation of the fragment.
     */
    public static ErrorDialogFragment newInstance(final String title,
                                                  final String message) {

        final ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();

        final Bundle args = new Bundle();
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_MESSAGE, message);

        errorDialogFragment.setArguments(args);

        return errorDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString(ARGS_TITLE));
        builder.setMessage(getArguments().getString(ARGS_MESSAGE));
        // Only a positive button is added, so of the three listener methods only
        // onPositiveButtonClicked is reached from this dialog.
        builder.setPositiveButton(R.string.btn_ok, new ButtonClickListener());

        return builder.create();
    }

    private void makeCallback(final ErrorDialogListener listener,
                              final int which) {

        // which is one of the DialogInterface.BUTTON_* constants; any other value is only logged.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                listener.onPositiveButtonClicked();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                listener.onNegativeButtonClicked();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                listener.onNeutralButtonClicked();
                break;
            default:
                LogHelper.logDebug();
                break;
        }
    }

    /**
     * Implemented by the host activity or the parent fragment to receive button clicks.
     */
    public interface ErrorDialogListener {

        void onPositiveButtonClicked();

        void onNegativeButtonClicked();

        void onNeutralButtonClicked();

    }

    public final class ButtonClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {

            // The activity takes precedence: if it implements the listener, the parent fragment is
            // never asked. When neither implements it, the click is only logged and the
            // AlertDialog still closes.
            final FragmentActivity activity = getActivity();
            if (activity instanceof ErrorDialogListener) {
                makeCallback((ErrorDialogListener) activity, which);
            } else if (getParentFragment() instanceof ErrorDialogListener) {
                makeCallback((ErrorDialogListener) getParentFragment(), which);
            } else {
                LogHelper.logDebug();
            }
        }

    }

}

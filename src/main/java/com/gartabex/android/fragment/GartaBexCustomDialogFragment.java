/*
 * Shows a small Android dialog whose content and buttons come entirely from a Bundle packed by the
 * static factories. Every shorter newInstance overload fills in defaults and delegates to the
 * eight-argument one. onAttach picks a coordinator: the parent fragment if it implements
 * NextPlusCustomDialogFragmentInterface, otherwise the activity. onCreateDialog then reads the
 * Bundle and builds either a fixed progress-style Dialog or an AlertDialog. The button and cancel
 * listeners report the stored dialog id back to that coordinator, so one host can tell its
 * different dialogs apart.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorlavel.textplus.R;
import com.gartabex.util.LogHelper;

import java.util.Objects;

import dialogs.NextPlusCustomDialogFragmentInterface;

public class GartaBexCustomDialogFragment extends DialogFragment {

    /**
     * Bundle keys written by the eight-argument newInstance and read back in onCreateDialog and
     * the listeners.
     */
    public static final String DIALOG_ID          = "com.gartabex.android.fragment.DIALOG_ID";
    public static final String DIALOG_TITLE       = "title";
    public static final String DIALOG_BODY        = "body";
    public static final String DIALOG_POSITIVE_BUTTON = "positive";
    public static final String DIALOG_NEGATIVE_BUTTON = "negative";
    public static final String DIALOG_IS_CANCELABLE   = "cancelable";
    public static final String DIALOG_NEUTRAL_BUTTON  = "neutral";
    public static final String DIALOG_PROGRESSBAR  = "com.gartabex.android.fragment.DIALOG_PROGRESSBAR";
    public static final String DIALOG_IMAGE_VIEW      = "image";
    private static final String TAG = "GartaBexCustomDialogFragment";

    /**
     * Receives every click and cancel callback; it is assigned in onAttach, which has to run
     * before any listener fires.
     */
    public NextPlusCustomDialogFragmentInterface dialogCoordinator;

    public GartaBexCustomDialogFragment() {
    }

    /**
     * Each overload from here on only supplies defaults before delegating: -1 for no image, true
     * for cancelable and false for the progress bar, unless the caller passes them.
     */
    public static GartaBexCustomDialogFragment newInstance(int dialogId, String dialogBody) {
        return newInstance(dialogId, dialogBody, null, null, null, -1, true, false);
    }

    public static GartaBexCustomDialogFragment newInstance(int dialogId, String dialogBody, boolean isCancelable) {
        return newInstance(dialogId, dialogBody, null, null, null, -1, isCancelable, false);
    }

    public static GartaBexCustomDialogFragment newInstance(int dialogId, String dialogBody, boolean isCancelable, boolean showProgressBar) {
        return newInstance(dialogId, dialogBody, null, null, null, -1, isCancelable, showProgressBar);
    }

    public static GartaBexCustomDialogFragment newInstance(int dialogId, String dialogBody, String title, boolean isCancelable) {
        return newInstance(dialogId, dialogBody, title, null, null, -1, isCancelable, false);
    }

    /**
     * The single label goes into the rightButton slot with leftButton null, so it becomes a
     * neutral button; for example (id, body, title, "OK") stores "OK" under DIALOG_NEUTRAL_BUTTON.
     */
    public static GartaBexCustomDialogFragment newInstance(int dialogId, String dialogBody, String title, String leftButton) {
        return newInstance(dialogId, dialogBody, title, null, leftButton, -1, true, false);
    }

    public static GartaBexCustomDialogFragment newInstance(int dialogId, String dialogBody, String title, String leftButton, boolean isCancelable) {
        return newInstance(dialogId, dialogBody, title, null, leftButton, -1, isCancelable, false);
    }

    /**
     * With two labels, the left one becomes the negative button and the right one the positive
     * button.
     */
    public static GartaBexCustomDialogFragment newInstance(int dialogId, String dialogBody, String title, String leftButton, String rightButton) {
        return newInstance(dialogId, dialogBody, title, leftButton, rightButton, -1, true, false);
    }

    public static GartaBexCustomDialogFragment newInstance(int dialogId, String dialogBody, String title, String leftButton, String rightButton, boolean isCancelable) {
        return newInstance(dialogId, dialogBody, title, leftButton, rightButton, -1, isCancelable, false);
    }

    public static GartaBexCustomDialogFragment newInstance(int dialogId, String dialogBody, String title, String leftButton, String rightButton, int image) {
        return newInstance(dialogId, dialogBody, title, leftButton, rightButton, image, true, false);
    }

    /**
     * Body, id and cancelable flag are always stored; title, buttons, image and the progress flag
     * are stored only when present, so onCreateDialog can test them by absence or emptiness.
     */
    public static GartaBexCustomDialogFragment newInstance(int dialogId, String dialogBody, String title, String leftButton, String rightButton, int imageId, boolean isCancelable, boolean showProgressBar) {
        GartaBexCustomDialogFragment fragment = new GartaBexCustomDialogFragment();
        Bundle args = new Bundle();

        args.putInt(DIALOG_ID, dialogId);
        args.putString(DIALOG_BODY, dialogBody);
        args.putBoolean(DIALOG_IS_CANCELABLE, isCancelable);

        if(title != null){
            args.putString(DIALOG_TITLE, title);
        }

        // Button mapping: right alone gives neutral; both give negative plus positive. A left
        // label with a null right label stores nothing, so that dialog has no buttons.
        if(leftButton == null && rightButton != null){
            args.putString(DIALOG_NEUTRAL_BUTTON, rightButton);
        } else {
            if (leftButton != null && rightButton != null) {
                args.putString(DIALOG_NEGATIVE_BUTTON, leftButton);
                args.putString(DIALOG_POSITIVE_BUTTON, rightButton);
            }
        }

        // -1 is the "no image" value, and in that case the key is left out entirely.
        if(imageId != -1){
            args.putInt(DIALOG_IMAGE_VIEW, imageId);
        }
        // The flag is only ever written as true, so containsKey plus getBoolean in onCreateDialog
        // is true exactly when a progress bar was requested.
        if (showProgressBar) {
            args.putBoolean(DIALOG_PROGRESSBAR, true);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Objects.toString(getParentFragment());
        LogHelper.logDebug();

        // The parent fragment is checked first. A dialog shown from a child fragment manager
        // therefore reports to that fragment even when the activity also implements the interface;
        // if neither does, attaching throws.
        if (getParentFragment() instanceof NextPlusCustomDialogFragmentInterface){
            dialogCoordinator = (NextPlusCustomDialogFragmentInterface) getParentFragment();

        } else if (activity instanceof NextPlusCustomDialogFragmentInterface){
            dialogCoordinator = (NextPlusCustomDialogFragmentInterface) activity;

        } else {
            throw new ClassCastException("Parent container must implement NextPlusCustomDialogFragmentInterface");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The progress branch returns early, ignoring title, buttons and the cancelable argument.
        // It always yields a dialog that neither back nor an outside touch can dismiss.
        if (getArguments().containsKey(DIALOG_PROGRESSBAR)
                && getArguments().getBoolean(DIALOG_PROGRESSBAR)) {
            Dialog customDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.fragment_dialog_layout);
            customDialog.setCancelable(false);
            customDialog.setCanceledOnTouchOutside(false);
            // The body text view is only filled and made visible for a non-empty body; otherwise
            // the layout's own visibility for it stays.
            if (getArguments().getString(DIALOG_BODY) != null && !TextUtils.isEmpty(getArguments().getString(DIALOG_BODY))) {
                TextView textView = (TextView) customDialog.findViewById(R.id.dialog_body_textView);
                textView.setText(getArguments().getString(DIALOG_BODY));
                textView.setVisibility(View.VISIBLE);
            }
            return customDialog;
        }

        if (!TextUtils.isEmpty(getArguments().getString(DIALOG_TITLE))) {
            builder.setTitle(getArguments().getString(DIALOG_TITLE));

        }

        // Neutral clicks reuse positiveClickListener, so the coordinator sees them as
        // onPositiveOrNeutralClicked with the same dialog id.
        if (!TextUtils.isEmpty(getArguments().getString(DIALOG_NEUTRAL_BUTTON))) {
            builder.setNeutralButton(getArguments().getString(DIALOG_NEUTRAL_BUTTON),
                    positiveClickListener);

        }

        if (!TextUtils.isEmpty(getArguments().getString(DIALOG_POSITIVE_BUTTON))){
            builder.setPositiveButton(getArguments().getString(DIALOG_POSITIVE_BUTTON),
                    positiveClickListener);
        }

        if (!TextUtils.isEmpty(getArguments().getString(DIALOG_NEGATIVE_BUTTON))){
            builder.setNegativeButton(getArguments().getString(DIALOG_NEGATIVE_BUTTON),
                    negativeClickListener);
        }

        // The fragment and the builder both get the flag. The cancel listener is attached only
        // when cancelling is allowed, so a non-cancelable dialog never reports onCancel.
        if(getArguments().containsKey(DIALOG_IS_CANCELABLE)){
            this.setCancelable(getArguments().getBoolean(DIALOG_IS_CANCELABLE));
            builder.setCancelable(getArguments().getBoolean(DIALOG_IS_CANCELABLE));
            if(getArguments().getBoolean(DIALOG_IS_CANCELABLE)){
                builder.setOnCancelListener(cancelListener);
            }
        }

        if (!TextUtils.isEmpty(getArguments().getString(DIALOG_BODY))){
            builder.setMessage(getArguments().getString(DIALOG_BODY));
        }

        return builder.create();
    }

    public DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Objects.toString(dialogCoordinator);
            LogHelper.logDebug();
            // getInt returns 0 if DIALOG_ID is missing, which only happens for instances not built
            // by newInstance.
            dialogCoordinator.onPositiveOrNeutralClicked(GartaBexCustomDialogFragment.this,
                    getArguments().getInt(DIALOG_ID));
        }
    };

    public DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Objects.toString(dialogCoordinator);
            LogHelper.logDebug();
            dialogCoordinator.onNegativeClicked(GartaBexCustomDialogFragment.this,
                    getArguments().getInt(DIALOG_ID));
        }
    };

    public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            Objects.toString(dialogCoordinator);
            LogHelper.logDebug();
            // Fires only for cancelable dialogs, because onCreateDialog attaches this listener
            // just in that case.
            dialogCoordinator.onCancel(GartaBexCustomDialogFragment.this,
                    getArguments().getInt(DIALOG_ID));
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gives the coordinator a hook to adjust this dialog once its view exists.
        dialogCoordinator.setUpGartaBexDialog(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits with state loss allowed, so showing after the host has saved its state does not
        // throw from the commit. Any IllegalStateException raised while building the transaction
        // is logged instead of propagated.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            LogHelper.logError();
        }
    }
}

/*
 * A confirmation dialog whose callbacks go back to a BlockingContactMethodListener. The
 * newInstance factories pack a numeric id, optional title, body and button texts, and a cancelable
 * flag into the arguments. Empty texts are left out. onAttach picks the receiver of the callbacks:
 * the parent fragment if it implements the interface, otherwise the host activity. onCreateDialog
 * builds an AlertDialog from the stored parts. Each button and cancel listener reports the
 * fragment and its id to that receiver.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gartabex.util.LogHelper;

import app.contacts.api.BlockingContactMethodListener;

import java.util.Objects;

public class BlockingCustomDialogFragment extends DialogFragment {

    private static final String TAG = BlockingCustomDialogFragment.class.getSimpleName();
    /**
     * Id sent back with every callback, so one receiver can tell apart several dialogs it has
     * shown.
     */
    public static final String DIALOG_ID = "com.gartabex.android.fragment.DIALOG_ID";

    /**
     * Keys for the optional texts; a key is absent when the text passed to newInstance was empty.
     */
    public static final String DIALOG_TITLE = "title";
    public static final String DIALOG_BODY = "body";
    public static final String DIALOG_POSITIVE_BUTTON = "positive";
    public static final String DIALOG_NEGATIVE_BUTTON = "negative";
    public static final String DIALOG_NEUTRAL_BUTTON = "neutral";
    public static final String DIALOG_IS_CANCELABLE = "cancelable";

    /**
     * Set in onAttach; all four listeners call it, so events only work once the fragment is
     * attached.
     */
    private BlockingContactMethodListener dialogCoordinator;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; state
     * travels in the arguments instead.
     */
    public BlockingCustomDialogFragment() {

    }

    /**
     * Null or empty texts are not stored, so that part of the dialog is left out. For example, an
     * empty negativeButtonText gives a dialog with no negative button.
     */
    public static BlockingCustomDialogFragment newInstance(int blockingDialogId, String dialogTitle, String dialogBody, String positiveButtonText, String negativeButtonText, String neutralButtonText, boolean isCancelable) {
        BlockingCustomDialogFragment blockingCustomDialogFragment = new BlockingCustomDialogFragment();
        Bundle dialogData = new Bundle();
        dialogData.putInt(DIALOG_ID, blockingDialogId);
        if (!TextUtils.isEmpty(dialogTitle)) {
            dialogData.putString(DIALOG_TITLE, dialogTitle);
        }

        if (!TextUtils.isEmpty(dialogBody)) {
            dialogData.putString(DIALOG_BODY, dialogBody);
        }

        // The cancelable flag is always stored, so onCreateDialog always applies it.
        dialogData.putBoolean(DIALOG_IS_CANCELABLE, isCancelable);

        if (!TextUtils.isEmpty(positiveButtonText)) {
            dialogData.putString(DIALOG_POSITIVE_BUTTON, positiveButtonText);
        }

        if (!TextUtils.isEmpty(negativeButtonText)) {
            dialogData.putString(DIALOG_NEGATIVE_BUTTON, negativeButtonText);
        }

        if (!TextUtils.isEmpty(neutralButtonText)) {
            dialogData.putString(DIALOG_NEUTRAL_BUTTON, neutralButtonText);
        }

        blockingCustomDialogFragment.setArguments(dialogData);
        return blockingCustomDialogFragment;
    }

    /**
     * Creates an instance without a neutral button.
     */
    public static BlockingCustomDialogFragment newInstance(int blockingDialogId, String dialogTitle, String dialogBody, String positiveButtonText, String negativeButtonText, boolean isCancelable) {
        // Same packing as the seven-argument factory, but no neutral button key is ever written.
        BlockingCustomDialogFragment blockingCustomDialogFragment = new BlockingCustomDialogFragment();
        Bundle dialogData = new Bundle();
        dialogData.putInt(DIALOG_ID, blockingDialogId);
        if (!TextUtils.isEmpty(dialogTitle)) {
            dialogData.putString(DIALOG_TITLE, dialogTitle);
        }

        if (!TextUtils.isEmpty(dialogBody)) {
            dialogData.putString(DIALOG_BODY, dialogBody);
        }

        dialogData.putBoolean(DIALOG_IS_CANCELABLE, isCancelable);

        if (!TextUtils.isEmpty(positiveButtonText)) {
            dialogData.putString(DIALOG_POSITIVE_BUTTON, positiveButtonText);
        }

        if (!TextUtils.isEmpty(negativeButtonText)) {
            dialogData.putString(DIALOG_NEGATIVE_BUTTON, negativeButtonText);
        }

        blockingCustomDialogFragment.setArguments(dialogData);
        return blockingCustomDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Objects.toString(getParentFragment());
        LogHelper.logDebug();
        // A parent fragment that implements the listener wins over the activity.
        if (getParentFragment() instanceof BlockingContactMethodListener) {
            dialogCoordinator = (BlockingContactMethodListener) getParentFragment();
        } else if (context instanceof Activity) {
            // Casts the activity with no type check, so a host that does not implement the
            // listener throws ClassCastException here. A context that is not an Activity reaches
            // the explicit throw below.
            dialogCoordinator = (BlockingContactMethodListener) context;
        } else {
            throw new ClassCastException("Parent container must implement BlockingCustomDialogFragmentInterface");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both the key check and the empty check must pass before a part is added; otherwise the
        // builder's default is kept.
        if (getArguments().containsKey(DIALOG_TITLE) && !TextUtils.isEmpty(getArguments().getString(DIALOG_TITLE))) {
            builder.setTitle(getArguments().getString(DIALOG_TITLE));
        }

        if (getArguments().containsKey(DIALOG_BODY) && !TextUtils.isEmpty(getArguments().getString(DIALOG_BODY))) {
            builder.setMessage(getArguments().getString(DIALOG_BODY));
        }

        if (getArguments().containsKey(DIALOG_POSITIVE_BUTTON) && !TextUtils.isEmpty(getArguments().getString(DIALOG_POSITIVE_BUTTON))) {
            // The listener fields are set when the fragment object is created, so they already
            // exist when this runs.
            builder.setPositiveButton(getArguments().getString(DIALOG_POSITIVE_BUTTON), positiveClickListener);
        }

        if (getArguments().containsKey(DIALOG_NEGATIVE_BUTTON) && !TextUtils.isEmpty(getArguments().getString(DIALOG_NEGATIVE_BUTTON))) {
            builder.setNegativeButton(getArguments().getString(DIALOG_NEGATIVE_BUTTON), negativeClickListener);
        }

        if (getArguments().containsKey(DIALOG_NEUTRAL_BUTTON) && !TextUtils.isEmpty(getArguments().getString(DIALOG_NEUTRAL_BUTTON))) {
            builder.setNeutralButton(getArguments().getString(DIALOG_NEUTRAL_BUTTON), neutralClickListener);
        }

        // The flag is applied to both the DialogFragment and the builder. The cancel listener is
        // attached only when canceling is allowed.
        if (getArguments().containsKey(DIALOG_IS_CANCELABLE)) {
            setCancelable(getArguments().getBoolean(DIALOG_IS_CANCELABLE));
            builder.setCancelable(getArguments().getBoolean(DIALOG_IS_CANCELABLE));
            if (getArguments().getBoolean(DIALOG_IS_CANCELABLE)) {
                builder.setOnCancelListener(cancelListener);
            }
        }

        return builder.create();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // A missing flag reads as false, so a cancel is forwarded only when the dialog was created
        // as cancelable.
        if (getArguments() != null && getArguments().getBoolean(DIALOG_IS_CANCELABLE)) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * The button index that AlertDialog passes in is ignored; the receiver tells events apart only
     * by the callback method and the stored dialog id.
     */
    public DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Objects.toString(dialogCoordinator);
            LogHelper.logDebug();
            dialogCoordinator.onPositiveClicked(BlockingCustomDialogFragment.this, getArguments().getInt(DIALOG_ID));
        }
    };

    public DialogInterface.OnClickListener neutralClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Objects.toString(dialogCoordinator);
            LogHelper.logDebug();
            dialogCoordinator.onNeutralClicked(BlockingCustomDialogFragment.this, getArguments().getInt(DIALOG_ID));
        }
    };

    public DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Objects.toString(dialogCoordinator);
            LogHelper.logDebug();
            dialogCoordinator.onNegativeClicked(BlockingCustomDialogFragment.this,  getArguments().getInt(DIALOG_ID));
        }
    };

    public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            Objects.toString(dialogCoordinator);
            LogHelper.logDebug();
            dialogCoordinator.onCancel(BlockingCustomDialogFragment.this,  getArguments().getInt(DIALOG_ID));
        }
    };


    /**
     * Replaces the framework show with a transaction that may commit after state is saved. Such a
     * dialog can be lost if the activity is restored. If committing still throws
     * IllegalStateException, it is logged and the dialog is not shown.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.toString();
            LogHelper.logError();
        }
    }

}

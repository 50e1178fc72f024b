package com.gartabex.android.fragment;

import android.os.Bundle;

import com.lorlavel.textplus.R;

/**
 * Tells the user the number they just got, the first one or a changed one. Its buttons reach the
 * host like any GartaBexCustomDialogFragment's: positive sends a first message, negative closes.
 */
public class TPTNChangedDialogFragment extends GartaBexCustomDialogFragment {

    public static final String DIALOG_PHONE_NUMBER = "com.gartabex.android.fragment.DIALOG_PHONE_NUMBER";
    public static final String DIALOG_FIRST_NUMBER = "com.gartabex.android.fragment.DIALOG_FIRST_NUMBER";

    public static TPTNChangedDialogFragment newInstance(int dialogId, String phoneNumber, boolean firstNumber) {
        TPTNChangedDialogFragment fragment = new TPTNChangedDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_ID, dialogId);
        args.putString(DIALOG_PHONE_NUMBER, phoneNumber);
        args.putBoolean(DIALOG_FIRST_NUMBER, firstNumber);
        args.putBoolean(DIALOG_IS_CANCELABLE, false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The texts need resources, so they are filled in once the fragment is attached.
        Bundle args = getArguments();
        String number = args.getString(DIALOG_PHONE_NUMBER);
        args.putString(DIALOG_TITLE, getString(args.getBoolean(DIALOG_FIRST_NUMBER) ? R.string.new_assigned_tptn : R.string.phone_number_change_title, number));
        args.putString(DIALOG_BODY, getString(R.string.tn_success_body, number));
        args.putString(DIALOG_NEGATIVE_BUTTON, getString(R.string.not_now));
        args.putString(DIALOG_POSITIVE_BUTTON, getString(R.string.tn_success_send_message));
    }
}

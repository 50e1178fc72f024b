package com.lorlavel.tplib.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Lets the user pick the area of a new number within the chosen region; "back" returns to the
 * regions. The answer goes to the target fragment, or else to the activity, as a
 * {@link TptnAreaDialogListener}.
 */
public class TptnAreaDialogFragment extends DialogFragment {

    public interface TptnAreaDialogListener {
        void onTptnAreaPositiveClick(int item);

        void onTptnAreaNegativeClick();

        void onTptnAreaCancel();
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";

    public static TptnAreaDialogFragment newInstance(Fragment target, String title, String[] items) {
        TptnAreaDialogFragment f = new TptnAreaDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putStringArray(ARG_ITEMS, items);
        f.setArguments(args);
        if (target != null) {
            f.setTargetFragment(target, 0);
        }
        return f;
    }

    private TptnAreaDialogListener listener() {
        Object target = getTargetFragment() != null ? getTargetFragment() : getActivity();
        return target instanceof TptnAreaDialogListener ? (TptnAreaDialogListener) target : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setItems(args.getStringArray(ARG_ITEMS), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener() != null) {
                            listener().onTptnAreaPositiveClick(which);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener() != null) {
                            listener().onTptnAreaNegativeClick();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener() != null) {
            listener().onTptnAreaCancel();
        }
    }
}

package com.lorlavel.tplib.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Lets the user pick the region (state or province) of a new number. The answer goes to the target
 * fragment, or else to the activity, as a {@link TptnRegionDialogListener}.
 */
public class TptnRegionDialogFragment extends DialogFragment {

    public interface TptnRegionDialogListener {
        void onTptnRegionPositiveClick(int item);

        void onTptnRegionCancel();
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_SELECTED = "selected";

    public static TptnRegionDialogFragment newInstance(Fragment target, String title, String[] items, int selected) {
        TptnRegionDialogFragment f = new TptnRegionDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putStringArray(ARG_ITEMS, items);
        args.putInt(ARG_SELECTED, selected);
        f.setArguments(args);
        if (target != null) {
            f.setTargetFragment(target, 0);
        }
        return f;
    }

    private TptnRegionDialogListener listener() {
        Object target = getTargetFragment() != null ? getTargetFragment() : getActivity();
        return target instanceof TptnRegionDialogListener ? (TptnRegionDialogListener) target : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setSingleChoiceItems(args.getStringArray(ARG_ITEMS), args.getInt(ARG_SELECTED, -1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                                if (listener() != null) {
                                    listener().onTptnRegionPositiveClick(which);
                                }
                            }
                        })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener() != null) {
            listener().onTptnRegionCancel();
        }
    }
}

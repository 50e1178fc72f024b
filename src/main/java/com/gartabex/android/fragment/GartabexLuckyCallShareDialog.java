/*
 * Shows a title-less share prompt that cannot be cancelled, and reports its two buttons to the
 * inherited dialogCoordinator, each time with the dialog id stored in the fragment arguments.
 * newInstance saves the id under a fixed key. onCreateDialog inflates the layout and wires both
 * buttons to read the id back under that same key. show adds the fragment through a transaction
 * committed allowing state loss.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.lorlavel.textplus.R;
import com.gartabex.util.Logger;

public class GartabexLuckyCallShareDialog extends GartaBexCustomDialogFragment {

    /**
     * The id goes into the arguments Bundle rather than a field, so Android restores it along with
     * the fragment. Both click handlers read it back under the same literal key, so a change here
     * must be repeated in both handlers.
     */
    public static GartabexLuckyCallShareDialog newInstance(int dialogId) {
        Bundle args = new Bundle();
        args.putInt("com.gartabex.android.fragment.DIALOG_ID", dialogId);

        GartabexLuckyCallShareDialog fragment = new GartabexLuckyCallShareDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_share_lucky_call);
        // With back presses and outside taps both ignored, the two buttons are the user's only way
        // to answer the prompt.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.button_maybe_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Maybe later" maps to the negative callback and passes this fragment together
                // with the id from newInstance.
                dialogCoordinator.onNegativeClicked(GartabexLuckyCallShareDialog.this, getArguments().getInt("com.gartabex.android.fragment.DIALOG_ID"));
            }
        });
        dialog.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share maps to the positive-or-neutral callback and passes the same fragment and
                // id.
                dialogCoordinator.onPositiveOrNeutralClicked(GartabexLuckyCallShareDialog.this, getArguments().getInt("com.gartabex.android.fragment.DIALOG_ID"));
            }
        });
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Committing with commitAllowingStateLoss skips the state-saved check, so show can be
            // called after the activity has saved its state. Such a transaction may be lost on
            // restore. Any IllegalStateException still raised is logged rather than thrown to the
            // caller.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch(IllegalStateException ise){
            Logger.error("GartabexLuckyCallShareDialog", ise);
        }
    }

}

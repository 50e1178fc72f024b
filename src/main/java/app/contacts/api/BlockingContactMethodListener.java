package app.contacts.api;

import com.gartabex.android.fragment.BlockingCustomDialogFragment;

/**
 * Receives the buttons of a block or unblock dialog; the dialog's parent fragment or activity
 * implements it.
 */
public interface BlockingContactMethodListener {
    void onPositiveClicked(BlockingCustomDialogFragment dialog, int id);

    void onNegativeClicked(BlockingCustomDialogFragment dialog, int id);

    void onNeutralClicked(BlockingCustomDialogFragment dialog, int id);

    void onCancel(BlockingCustomDialogFragment dialog, int id);
}

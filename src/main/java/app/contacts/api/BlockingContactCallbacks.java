package app.contacts.api;

import com.gartabex.android.fragment.GartaBexCustomDialogFragment;

/**
 * Receives the buttons of the invite message dialog; the dialog's parent fragment or activity
 * implements it. The positive button hands over the message as typed.
 */
public interface BlockingContactCallbacks {
    void setUpGartaBexDialog(GartaBexCustomDialogFragment dialog);

    void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int id, String value);

    void onNegativeClicked(GartaBexCustomDialogFragment dialog, int id);

    void onCancel(GartaBexCustomDialogFragment dialog, int id);
}

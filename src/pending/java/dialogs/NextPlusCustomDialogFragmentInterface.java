package dialogs;

import com.gartabex.android.fragment.GartaBexCustomDialogFragment;

/**
 * The host (parent fragment or activity) of a GartaBexCustomDialogFragment: it hears the buttons
 * and the cancel by dialog id, and may adjust the dialog once its view exists.
 */
public interface NextPlusCustomDialogFragmentInterface {

    void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int id);

    void onNegativeClicked(GartaBexCustomDialogFragment dialog, int id);

    void onCancel(GartaBexCustomDialogFragment dialog, int id);

    void setUpGartaBexDialog(GartaBexCustomDialogFragment dialog);
}

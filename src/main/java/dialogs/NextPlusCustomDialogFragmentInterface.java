package dialogs;

import com.gartabex.android.fragment.GartaBexCustomDialogFragment;

/**
 * The host (activity or parent fragment) of a GartaBexCustomDialogFragment: it sets the dialog up
 * and gets its button and cancel events, with the dialog's id.
 */
public interface NextPlusCustomDialogFragmentInterface {

    void setUpGartaBexDialog(GartaBexCustomDialogFragment fragment);

    void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment fragment, int id);

    void onNegativeClicked(GartaBexCustomDialogFragment fragment, int id);

    void onCancel(GartaBexCustomDialogFragment fragment, int id);
}

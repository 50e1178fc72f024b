package shared.core.ui.fragment;

import com.gartabex.android.fragment.GartaBexCustomDialogFragment;

import support.dialog.base.BaseDialog;

/**
 * A dialog with an id that its button callbacks receive: built with the same arguments as the
 * app's custom dialog. Of two buttons the left one is reported through onErrorDialogButtonClicked,
 * the right (or only) one through onDialogButtonClicked.
 */
public class DialogConfig extends BaseDialog {

    public static DialogConfig newInstance(int dialogId, String dialogBody, boolean isCancelable, boolean showProgressBar) {
        return of(GartaBexCustomDialogFragment.newInstance(dialogId, dialogBody, isCancelable, showProgressBar));
    }

    public static DialogConfig newInstance(int dialogId, String dialogBody, String title, String button) {
        return of(GartaBexCustomDialogFragment.newInstance(dialogId, dialogBody, title, button));
    }

    public static DialogConfig newInstance(int dialogId, String dialogBody, String title, String leftButton, String rightButton) {
        return of(GartaBexCustomDialogFragment.newInstance(dialogId, dialogBody, title, leftButton, rightButton));
    }

    public static DialogConfig newInstance(int dialogId, String dialogBody, String title, String button, boolean isCancelable) {
        return of(GartaBexCustomDialogFragment.newInstance(dialogId, dialogBody, title, button, isCancelable));
    }

    public static DialogConfig newInstance(int dialogId, String dialogBody, String title, String leftButton, String rightButton, boolean isCancelable) {
        return of(GartaBexCustomDialogFragment.newInstance(dialogId, dialogBody, title, leftButton, rightButton, isCancelable));
    }

    /** Closes the dialog; with allowStateLoss also after the host's state is saved. */
    public void dismissDialog(boolean allowStateLoss) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    /** A one-button dialog (the sticker screens' form). */
    public static DialogConfig create(int dialogId, String dialogBody, String title, String button) {
        return of(GartaBexCustomDialogFragment.newInstance(dialogId, dialogBody, title, button));
    }

    /** A two-button dialog (the sticker screens' form). */
    public static DialogConfig create(int dialogId, String dialogBody, String title, String leftButton, String rightButton) {
        return of(GartaBexCustomDialogFragment.newInstance(dialogId, dialogBody, title, leftButton, rightButton));
    }

    private static DialogConfig of(GartaBexCustomDialogFragment built) {
        DialogConfig dialog = new DialogConfig();
        dialog.setArguments(built.getArguments());
        return dialog;
    }
}

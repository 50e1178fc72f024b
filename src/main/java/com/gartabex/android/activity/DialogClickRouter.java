/*
 * Routes a dialog button click to a static handler chosen by kind: kind 0 goes to
 * AccountSettingsActivity.cancelDialog, and any other kind goes to
 * BaseActivity.onDialogDismissClick.
 */
package com.gartabex.android.activity;

import android.content.DialogInterface;

public final class DialogClickRouter implements DialogInterface.OnClickListener {
    /**
     * Both shared instances are stateless apart from kind, so one of each serves every dialog that
     * needs it.
     */
    public static final DialogClickRouter ACCOUNT_SETTINGS_CLICK = new DialogClickRouter(0);
    public static final DialogClickRouter BASE_CLICK = new DialogClickRouter(1);
    public final int kind;

    public DialogClickRouter(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                AccountSettingsActivity.cancelDialog(dialogInterface, i);
                return;
            default:
                BaseActivity.onDialogDismissClick(dialogInterface, i);
                return;
        }
    }
}

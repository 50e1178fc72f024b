package com.gartabex.android.fragment;

import android.content.DialogInterface;

/**
 * Simple Listener for handling network connection errors
 */
public final class CancelDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
        dialogInterface.cancel();
    }
}

package com.lorlavel.tplib.view;

import android.content.Intent;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.view.BaseTextPlusActivity;

/**
 * Base of the library's screens: the textPlus screen base plus dialogs named by a tag (shown as
 * dialog fragments) and opening screens for a fragment.
 */
public abstract class BaseActivity extends BaseTextPlusActivity {

    /** The dialog for the tag; null when the screen has none of that name. */
    protected DialogFragment onCreateDialog(String tag) {
        return null;
    }

    /** Shows the dialog that {@link #onCreateDialog(String)} makes for the tag. */
    public void showDialog(String tag) {
        DialogFragment dialog = onCreateDialog(tag);
        if (dialog != null) {
            dialog.show(getSupportFragmentManager(), tag);
        }
    }

    /** Starts the screen for a result that goes to the fragment. */
    public void openActivityOrFragment(Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }
}

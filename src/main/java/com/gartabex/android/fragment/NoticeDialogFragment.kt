package com.gartabex.android.fragment

import android.content.Context
import androidx.fragment.app.DialogFragment

/**
 * Creates a dialog
 */
class NoticeDialogFragment : DialogFragment() {
    /* The activity that creates an instance of this dialog fragment must
     * implement this interface. */
    interface NoticeDialogListener

    /**
     * This is assigned in onAttach, so reading it before the fragment is attached throws.
     */
    internal lateinit var listener: NoticeDialogListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The failed cast is rethrown with the host's name in the message, so a host that doesn't
        // implement the listener fails as soon as it attaches.
        try {
            // The host must implement NoticeDialogListener
            listener = context as NoticeDialogListener
        } catch (e: ClassCastException) {
            // The host doesn't implement the interface, throw exception
            throw ClassCastException(context.toString() +
                    " must implement NoticeDialogListener")
        }

    }

}

/*
 * Dialog button handler that closes the activity hosting the given SocialMigrationFragment,
 * whichever button is pressed.
 */
package com.gartabex.android.fragment

import android.content.DialogInterface

class FinishActivityClickListener(val fragment: SocialMigrationFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.requireActivity().finish()
    }
}

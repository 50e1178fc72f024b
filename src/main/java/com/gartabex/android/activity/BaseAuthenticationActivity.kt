/*
 * Base for activities that host one authentication fragment. Its dialog callbacks do nothing, and
 * activity results are passed on to the fragment in baseFragment after the superclass has handled
 * them.
 */
package com.gartabex.android.activity

import android.content.Intent
import com.gartabex.android.fragment.BaseFragment
import com.gartabex.android.fragment.GartaBexCustomDialogFragment

abstract class BaseAuthenticationActivity : BaseActivity() {

    companion object {
        const val IS_FROM_PUSH = "com.lorlavel.gartabex.IS_FROM_PUSH"
    }

    /**
     * Subclasses set this after adding their fragment. While it is null, onActivityResult forwards
     * nothing.
     */
    @JvmField
    var baseFragment: BaseFragment? = null

    override fun setUpGartaBexDialog(gartaBexCustomDialogFragment: GartaBexCustomDialogFragment) {

    }

    /**
     * Method called when a positive dialog button is clicked
     */
    override fun onPositiveOrNeutralClicked(gartaBexCustomDialogFragment: GartaBexCustomDialogFragment, which: Int) {

    }

    /**
     * Method called when a negative dialog button is clicked
     */
    override fun onNegativeClicked(gartaBexCustomDialogFragment: GartaBexCustomDialogFragment, which: Int) {
    }

    override fun onCancel(gartaBexCustomDialogFragment: GartaBexCustomDialogFragment, which: Int) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after super, so the activity's own handling comes first and the fragment sees the
        // same request code, result code and data.
        baseFragment?.onActivityResult(requestCode, resultCode, data)
    }
}

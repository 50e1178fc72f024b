/*
 * Button listener that only dismisses its dialog; the list picker's Cancel uses it.
 */
package com.gartabex.android.fragment

import android.content.DialogInterface

class DismissClickListener : DialogInterface.OnClickListener {
    
    override fun onClick (di : DialogInterface, i : Int) {
        di.dismiss()
    }
}

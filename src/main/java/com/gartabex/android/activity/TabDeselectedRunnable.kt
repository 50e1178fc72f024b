/*
 * Wraps onTabDeselected in a Runnable so page changes can post it.
 */
package com.gartabex.android.activity

import listeners.NextPlusUserListener

class TabDeselectedRunnable(val listener: NextPlusUserListener) : Runnable {
    override fun run() {
        listener.onTabDeselected()
    }
}

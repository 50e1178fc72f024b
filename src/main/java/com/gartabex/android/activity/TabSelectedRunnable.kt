/*
 * Wraps onTabSelected in a Runnable for posting when top-up is selected.
 */
package com.gartabex.android.activity

import listeners.NextPlusUserListener

class TabSelectedRunnable(val listener: NextPlusUserListener) : Runnable {
    override fun run() {
        listener.onTabSelected()
    }
}

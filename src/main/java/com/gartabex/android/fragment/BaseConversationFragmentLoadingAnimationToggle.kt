/*
 * Sets the stored adapter's loading animation to the fixed show flag; the invoke argument is
 * ignored, and a null adapter does nothing.
 */
package com.gartabex.android.fragment

import com.gartabex.android.adapter.ConversationAdapter

class BaseConversationFragmentLoadingAnimationToggle(private val adapter: ConversationAdapter?, private val show: Boolean) : (ConversationAdapter?) -> Unit {
    override fun invoke(it: ConversationAdapter?) {
        adapter?.showLoadingAnimation(show)
    }
}

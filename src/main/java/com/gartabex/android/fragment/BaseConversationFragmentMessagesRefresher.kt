/*
 * Refreshes the fragment's messages adapter with true, then hides the loading animation on the
 * adapter given at construction; the invoke argument is unused.
 */
package com.gartabex.android.fragment

import com.gartabex.android.adapter.ConversationAdapter

class BaseConversationFragmentMessagesRefresher(
    private val fragment: BaseConversationFragment,
    private val adapter: ConversationAdapter
) : (ConversationAdapter) -> Unit {
    override fun invoke(it: ConversationAdapter) {
        fragment.updateMessagesAdapter(true)
        adapter.showLoadingAnimation(false)
    }
}

package com.gartabex.android.fragment

import com.gartabex.data.Message

class BaseConversationFragmentSmartReplyEnabledFilter(private val fragment: BaseConversationFragment) : (List<Message>) -> Boolean {
    /**
     * Depends only on whether the user has smart replies switched on; the list is ignored.
     */
    override fun invoke(it: List<Message>): Boolean {
        return fragment.gartaBexAPI.getSettingsStore().isSmartReplyEnabled()
    }
}

package com.gartabex.android.fragment

import com.gartabex.data.Message

class BaseConversationFragmentSmartReplySupportedFilter(private val fragment: BaseConversationFragment) : (List<Message>) -> Boolean {
    /**
     * Depends only on whether smart replies are supported by the remote config; the list is ignored.
     */
    override fun invoke(it: List<Message>): Boolean {
        return fragment.gartaBexAPI.getRemoteConfigService().isSmartReplySupported()
    }
}

/*
 * Passes or drops every list by the flag fixed at construction, whatever the list holds.
 */
package com.gartabex.android.fragment

import com.gartabex.data.Message

class BaseConversationFragmentMessagesUpdatedFilter(private val messagesUpdated: Boolean) : (List<Message>) -> Boolean {
    override fun invoke(it: List<Message>): Boolean {
        return messagesUpdated
    }
}

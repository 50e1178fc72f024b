/*
 * Rebuilds the fragment's smart reply history from a message list and asks the ML Kit smart reply
 * client for suggestions when messages[0] was written by someone other than the local user. The
 * list is walked from its end down to index 0, so messages[0] becomes the final history entry.
 */
package com.gartabex.android.fragment

import android.text.TextUtils
import com.google.mlkit.nl.smartreply.SmartReply
import com.google.mlkit.nl.smartreply.SmartReplyGenerator
import com.google.mlkit.nl.smartreply.TextMessage
import com.gartabex.android.smart_reply.SmartReplyContainerView
import com.gartabex.data.Message
import com.gartabex.util.JidUtil
import com.gartabex.util.LogHelper
import java.util.ArrayList

class BaseConversationFragmentSmartReplySuggester(private val fragment: BaseConversationFragment) : (List<Message>?) -> Unit {
    override fun invoke(messages: List<Message>?) {
        val smartReplyContainerView: SmartReplyContainerView = fragment.smartReplyContainerView
        val lastMessageFromOther: Boolean
        // A null or empty list leaves the old history in place and requests nothing.
        if (messages != null && messages.isNotEmpty()) {
            // The history is cleared on every update, so it holds only the current messages.
            smartReplyContainerView.messageHistory.clear()
            // Queue the messages for reply suggestions, from the last list entry to the first
            for (index in messages.size - 1 downTo 0) {
                val message = messages[index]
                // The local user's messages are added as the local user's and skip the id lookup
                // below.
                if (JidUtil.getJid(message.author).equals(smartReplyContainerView.userJid)) {
                    smartReplyContainerView.messageHistory.add(
                        TextMessage.createForLocalUser(message.content.text, message.timestamp)
                    )
                    continue
                }
                // The sender id falls back from persona id to persona display name to author
                // address, then to "tempId". Null and "" both count as empty, so a persona with a
                // blank id and a set display name uses the display name.
                val id: String = if (message.author.persona != null) {
                    if (!TextUtils.isEmpty(message.author.persona.id)) {
                        message.author.persona.id
                    } else if (!TextUtils.isEmpty(message.author.persona.displayName)) {
                        message.author.persona.displayName
                    } else {
                        "tempId"
                    }
                } else if (!TextUtils.isEmpty(message.author.address)) {
                    message.author.address
                } else {
                    "tempId"
                }
                smartReplyContainerView.messageHistory.add(
                    TextMessage.createForRemoteUser(message.content.text, message.timestamp, id)
                )
            }
            // Only messages[0] decides whether to ask for suggestions, and no request is made if
            // the local user wrote it.
            lastMessageFromOther = !JidUtil.getJid(messages[0].author).equals(smartReplyContainerView.userJid)
        } else {
            lastMessageFromOther = false
        }
        if (lastMessageFromOther) {
            val replyContainerView: SmartReplyContainerView = fragment.smartReplyContainerView
            // Ask the smart reply generator for suggestions on the queued messages
            val generator: SmartReplyGenerator = SmartReply.getClient()
            // The client is closed when the task completes, or in the catch if building the
            // request throws.
            try {
                val history = replyContainerView.messageHistory
                // The history is copied first, so the request works on a snapshot and not on the
                // live list that the next update clears.
                generator.suggestReplies(ArrayList(history))
                    .addOnSuccessListener(com.applovin.exoplayer2.a.a0_2(replyContainerView, 15))
                    .addOnFailureListener(androidx.constraintlayout.core.state.e_2.F)
                    .addOnCompleteListener { generator.close() }
            } catch (e: Exception) {
                generator.close()
                LogHelper.logError()
            }
        }
    }
}

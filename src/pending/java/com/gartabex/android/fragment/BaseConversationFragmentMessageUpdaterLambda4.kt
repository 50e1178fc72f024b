package com.gartabex.android.fragment

import com.google.android.gms.common.internal.Preconditions
import com.google.android.play.core.assetpacks.q2_2
import com.google.mlkit.nl.languageid.LanguageIdentifier
import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl
import com.google.mlkit.nl.smartreply.SmartReplyGenerator
import com.google.mlkit.nl.smartreply.internal.SmartReplyGeneratorImpl
import com.gartabex.android.smart_reply.SmartReplyContainerView
import com.gartabex.data.Message
import com.gartabex.util.JidUtil
import com.gartabex.util.LogHelper
import r7.c_2
import t7.k_2
import java.util.ArrayList
import java.util.concurrent.Executor

/**
 * Fills the smart reply history and asks for suggestions only when messages[0], taken as the
 * newest, is from someone else.
 */
class BaseConversationFragmentMessageUpdaterLambda4(private val fragment: BaseConversationFragment) : (List<Message>?) -> Unit {
    override fun invoke(messages: List<Message>?) {
        val smartReplyContainerView: SmartReplyContainerView = fragment.smartReplyContainerView
        val lastMessageFromOther: Boolean
        if (messages != null && messages.isNotEmpty()) {
            // With 10 or more messages the history is not cleared, so new entries add to what is
            // already there.
            if (messages.size < 10) {
                smartReplyContainerView.messageHistory.clear()
            }
            // Queue the messages for reply suggestions, from the last list entry to the first
            for (index in messages.size - 1 downTo 0) {
                val message = messages[index]
                // The local user's messages take c_2.e and the true flag and skip the id lookup
                // below.
                if (JidUtil.getJid(message.author).equals(smartReplyContainerView.userJid)) {
                    smartReplyContainerView.messageHistory.add(
                        c_2(message.content.text, message.timestamp, c_2.e, true)
                    )
                    continue
                }
                // Id order: persona id, then persona display name. Address is tried only when
                // there is no persona; otherwise "tempId".
                val id: String = if (message.author.persona != null) {
                    if (!q2_2.K(message.author.persona.id)) {
                        message.author.persona.id
                    } else if (!q2_2.K(message.author.persona.displayName)) {
                        message.author.persona.displayName
                    } else {
                        "tempId"
                    }
                } else if (!q2_2.K(message.author.address)) {
                    message.author.address
                } else {
                    "tempId"
                }
                smartReplyContainerView.messageHistory.add(
                    c_2(message.content.text, message.timestamp, id, false)
                )
            }
            lastMessageFromOther = !JidUtil.getJid(messages[0].author).equals(smartReplyContainerView.userJid)
        } else {
            // A null or empty list never requests suggestions.
            lastMessageFromOther = false
        }
        if (lastMessageFromOther) {
            val replyContainerView: SmartReplyContainerView = fragment.smartReplyContainerView
            // Build a smart reply generator and ask it for suggestions on the queued messages
            val smartReplyComponents = com.google.mlkit.common.sdkinternal.g_2.c().a(t7.i_2::class.java)
            val executorProvider = smartReplyComponents.c
            val executor = executorProvider.a.get() as Executor?
            val smartReplyModel: k_2 = smartReplyComponents.a
            // This runs outside the try below, so a null executor throws IllegalArgumentException
            // to the caller.
            Preconditions.checkArgument(executor != null, "Custom executor should not be null")
            val languageIdOptions = o7.a_2(executor)
            Preconditions.checkNotNull(languageIdOptions, "LanguageIdentificationOptions can not be null")
            val languageIdComponents = com.google.mlkit.common.sdkinternal.g_2.c()
                .a(LanguageIdentifierImpl.a_2::class.java)
            val languageIdModel = languageIdComponents.b
            languageIdModel.e = languageIdOptions
            val identifier: LanguageIdentifier = LanguageIdentifierImpl.zza(
                languageIdOptions, languageIdModel, languageIdComponents.a, languageIdComponents.c
            )
            val logger = smartReplyComponents.b
            val generator: SmartReplyGenerator = SmartReplyGeneratorImpl(smartReplyModel, identifier, logger, null, executor)
            try {
                val history = replyContainerView.messageHistory
                // The history is copied, so later changes to messageHistory don't alter this
                // request.
                generator.suggestReplies(ArrayList(history))
                    .addOnSuccessListener(com.applovin.exoplayer2.a.a0_2(replyContainerView, 15))
                    .addOnFailureListener(androidx.constraintlayout.core.state.e_2.F)
            } catch (e: Exception) {
                LogHelper.logError()
            }
        }
    }
}

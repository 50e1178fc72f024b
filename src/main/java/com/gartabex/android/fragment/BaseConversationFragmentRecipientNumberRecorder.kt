/*
 * Stores each received jid number under "recipienttn" in the shared map, replacing any earlier
 * value.
 */
package com.gartabex.android.fragment

class BaseConversationFragmentRecipientNumberRecorder(private val chatPostHashMap: HashMap<String, Any>) : (String) -> Unit {
    override fun invoke(jidNumber: String) {
        chatPostHashMap["recipienttn"] = jidNumber
    }
}

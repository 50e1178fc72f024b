/*
 * Models consent as independent or publisher-given, each carrying an accepted-or-refused choice,
 * or as all-or-nothing, which carries none.
 */
package com.elnezo.cuebiqsdk.sdk2.models

sealed class ConsentType {
    enum class ConsentChoice {
        ACCEPTED,
        REFUSED
    }

    data class Independent(
        val consentChoice: ConsentChoice
    ) : ConsentType()

    data class FromPublisher(
        val consentChoice: ConsentChoice
    ) : ConsentType()

    object AllOrNothing : ConsentType()
}

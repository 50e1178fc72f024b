/*
 * Records whether a regulation applies together with whether and how its consent was shown.
 */
package com.elnezo.cuebiqsdk.sdk2.models

import java.util.Date

data class Regulation(val applicability: Applicability, val consentShown: ConsentShown) {
    enum class Applicability {
        APPLICABLE, NOT_APPLICABLE
    }

    /**
     * Either never shown, or shown with its type, time, text and a sent flag.
     */
    sealed class ConsentShown {
        object NeverShown: ConsentShown()
        data class Shown(val consentType: ConsentType, val at: Date, val text: String, val sent: Boolean): ConsentShown()
    }

}

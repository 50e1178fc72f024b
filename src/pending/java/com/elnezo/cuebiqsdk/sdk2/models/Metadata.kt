/*
 * Only debugMode is required; every other field defaults to null, so unknown readings such as
 * battery or connection stay unset.
 */
package com.elnezo.cuebiqsdk.sdk2.models

import java.util.Date

data class Metadata(
        val lastSeen: Date? = null,
        val debugMode: Boolean,
        val batteryLevel: Float? = null,
        val dataConnectionType: String? = null,
        val isRoaming: Boolean? = null,
        val isInBackground: Boolean? = null,
        val ipAddress: IpAddress? = null
)

/*
 * Bundles a replaceable info list with fixed auth and device values.
 */
package com.elnezo.cuebiqsdk.sdk2.models

data class Buffer(
        var infoList: InfoList,
        val auth: Auth,
        val device: Device,
)

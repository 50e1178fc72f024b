/*
 * Models location permission as not requested, denied or granted, where a grant is always or
 * when-in-use with a flag for asking for always.
 */
package com.elnezo.cuebiqsdk.sdk2.models

sealed class Location {

    object NotRequested : Location()
    object Denied : Location()

    data class Granted(
        val usageType: LocationUsageType
    ) : Location()

    sealed class LocationUsageType {
        data class WhenInUse(
            val shouldRequestAlways: Boolean
        ) : LocationUsageType()
        object Always : LocationUsageType()
    }
}

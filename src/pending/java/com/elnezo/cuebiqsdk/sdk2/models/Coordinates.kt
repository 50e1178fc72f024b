/*
 * Holds a latitude and longitude in degrees and measures the haversine distance in meters to
 * another point.
 */
package com.elnezo.cuebiqsdk.sdk2.models

import com.elnezo.cuebiqsdk.sdk2.MathUtils
import kotlin.math.asin
import kotlin.math.sqrt

data class Coordinates(val latitude: Double, val longitude: Double) {

    // Haversine distance in meters
    fun distance(toCoordinates: Coordinates): Double {

        val earthDiameterGoogle = 12756274.0

        val dlat = latitude - toCoordinates.latitude
        val dlon = longitude - toCoordinates.longitude
        // Angles are converted from degrees to radians before hav and cos are applied.
        val dlatrad = Math.toRadians(dlat)
        val dlonrad = Math.toRadians(dlon)

        val havTerm = MathUtils.hav(dlatrad) + MathUtils.cos(Math.toRadians(latitude)) * MathUtils.cos(Math.toRadians(toCoordinates.latitude)) * MathUtils.hav(dlonrad)

        // The arcsine gives half the central angle, so multiplying by the diameter rather than the
        // radius yields the distance.
        return earthDiameterGoogle * asin(sqrt(havTerm))
    }
}

/*
 * Holds one timestamped sample with a category and metadata, and merges later samples into it.
 * updateInfo ignores samples older than lastUpdateTime and otherwise overwrites metadata field by
 * field, moving lastSeen forward. getNewCategory merges the categories: it keeps the stored
 * coordinates, may lower their accuracy through getBestAccuracy, and joins events when the
 * acquired category is Both. InfoList uses isInfoNear and hasLocation to decide which entry a new
 * sample joins.
 */
package com.elnezo.cuebiqsdk.sdk2.models

import com.elnezo.cuebiqsdk.sdk2.extension.zip

import java.util.Date

data class Info(
    val timestamp: Date,
    val category: Category,
    val metadata: Metadata) {

    /**
     * Once updateInfo sets lastSeen it wins over timestamp, and this value drives both the
     * staleness check and InfoList ordering.
     */
    val lastUpdateTime get() =
        metadata.lastSeen ?: timestamp

    /**
     * A category without a location is never near, and the radius bound is inclusive.
     */
    fun isInfoNear(coordinates: Coordinates, radius: Int): Boolean =
        category.getLocation()
            ?.let { coordinates.distance(it.coordinates) <= radius }
            ?: false

    fun updateInfo(acquiredInfo: Info): Info =
        if (acquiredInfo.timestamp.time < lastUpdateTime.time)
            this
        else
            run {
                val now = acquiredInfo.timestamp
                // Each field takes the acquired value and falls back to the stored one only when
                // the acquired one is null.
                val battery = acquiredInfo.metadata.batteryLevel
                    ?: this.metadata.batteryLevel
                val dataConnection = acquiredInfo.metadata.dataConnectionType
                    ?: this.metadata.dataConnectionType
                val roaming = acquiredInfo.metadata.isRoaming
                    ?: this.metadata.isRoaming
                val app = acquiredInfo.metadata.isInBackground
                    ?: this.metadata.isInBackground
                val ip = acquiredInfo.metadata.ipAddress
                    ?: this.metadata.ipAddress

                // The entry's timestamp is kept; metadata.lastSeen moves to the acquired time, so
                // lastUpdateTime becomes that time.
                copy(
                    metadata = metadata.copy(
                        lastSeen = now,
                        batteryLevel = battery,
                        dataConnectionType = dataConnection,
                        isRoaming = roaming,
                        isInBackground = app,
                        ipAddress = ip
                    ),
                    category = getNewCategory(acquiredInfo.category)
                )
            }

    // Takes the second accuracy only when both point at the same coordinates and it is smaller.
    private fun getBestAccuracy(
        first: Category.Location,
        second: Category.Location
    ): Float =
        if (first.coordinates == second.coordinates && second.accuracy < first.accuracy)
            /**
             * For example, the same coordinates with accuracies 20 and 8 give 8, but different
             * coordinates keep 20.
             */
            second.accuracy
        else
            first.accuracy

    private fun getNewCategory(category: Category): Category {
        return zip(
            first = this.category.getLocation(),
            second = category.getLocation()
        )?.let { (thisLocation, otherLocation) ->
            val bestAccuracy = getBestAccuracy(thisLocation, otherLocation)
            // Location becomes Both: the stored coordinates stay with the best accuracy and carry
            // the acquired events.
            if (category is Category.Both && this.category is Category.Location) {
                val location = thisLocation.copy(
                    accuracy = bestAccuracy
                )
                Category.Both(location, category.event)
            } else {
                if (category is Category.Both && this.category is Category.Both) {
                    val location = thisLocation.copy(
                        accuracy = bestAccuracy
                    )
                    // The events are added into this entry's existing collection in place, so the
                    // current instance sees them too.
                    this.category.event.addAll(category.event)
                    Category.Both(location, this.category.event)
                } else {
                    // The other cases only adjust accuracy and keep the current category's shape,
                    // and any other kind is returned unchanged.
                    when (val category = this.category) {
                        is Category.Both -> {
                            category.copy(
                                location = category.location.copy(
                                    accuracy = bestAccuracy
                                )
                            )
                        }
                        is Category.Location -> {
                            category.copy(
                                accuracy = bestAccuracy
                            )
                        }
                        else -> category
                    }
                }
            }
        } ?: this.category
    }

    fun hasIpAddress() = metadata.ipAddress?.ip?.isNotEmpty() ?: false
    fun hasLocation() = category is Category.Location || category is Category.Both
}

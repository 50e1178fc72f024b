/*
 * Describes a recorded item as a location fix, as a named event with up to four optional extra
 * fields, or as one location paired with several events, and gives each case its subtype name.
 */
package com.elnezo.cuebiqsdk.sdk2.models

import com.elnezo.cuebiqsdk.sdk2.models.serializer.JsonSerializable

sealed class Category : JsonSerializable {
    data class Location(
            val coordinates: Coordinates,
            val accuracy: Float,
            val altitude: Double,
            val bearing: Float,
            val speed: Int
    ) : Category()

    data class Event(
            val name: String,
            val event1: String? = null,
            val event2: String? = null,
            val event3: String? = null,
            val event4: String? = null
    ) : Category()

    /**
     * One location shares this value with a mutable list of events.
     */
    data class Both(
            val location: Category.Location,
            val event: ArrayList<Category.Event>
    ) : Category()

    /**
     * The when needs no else branch because the sealed class has exactly these three cases, so
     * adding a case fails to compile until it gets a name.
     */
    override val subtype: String
        get() = when (this) {
            is Category.Location -> "location"
            is Category.Event -> "event"
            is Category.Both -> "both"
        }
}

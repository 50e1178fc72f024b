/*
 * Keeps a bounded list of Info entries ordered by lastUpdateTime. appendInfo merges a sample into
 * the last located entry when it is within the radius, otherwise adds it as a new entry, then
 * trims the list to the newest limit entries. needIpCall is true when the coordinates are near,
 * the last located entry lacks an IP, and that entry is at least limitTime old.
 */
package com.elnezo.cuebiqsdk.sdk2.models

import com.elnezo.cuebiqsdk.sdk2.extension.zip

class InfoList {

    var list: List<Info> = emptyList()
        private set

    // Merges the acquired info into the last located entry when it is nearby, then keeps the newest `limit` entries.
    fun appendInfo(acquiredInfo: Info, limit: Int, radius: Int) =
        getLastInfoWithLocation()
            ?.let { zip(it, it.category.getLocation()?.coordinates) }
            .let {
                if (it != null && acquiredInfo.isInfoNear(it.second, radius)) it.first else null
            }
            .also {
                if (it != null)
                    // The old entry is removed before its merged copy is added, so merging never
                    // duplicates it.
                    list -= it
            }
            ?.updateInfo(acquiredInfo)
            .let { it ?: acquiredInfo }
            .let {
                list + it
            }
            .sortedBy { it.lastUpdateTime }
            .takeLast(limit)
            .let { list = it }

    fun needIpCall(
        other: Coordinates,
        currentTime: Long,
        radius: Int,
        limit: Int,
        limitTime: Long
    ) =
        when {
            // A zero limit turns the IP call off.
            limit == 0 -> false
            !isCoordinatesNear(other, radius)
                -> false
            list
                .lastOrNull { it.hasLocation() }
                .let {
                    if (it?.hasIpAddress() == false)
                        it
                    else null
                }?.lastUpdateTime
                ?.let { currentTime - it.time }?.let { it >= limitTime}
                    ?: false -> true
            else -> false
        }

    private fun getLastInfoWithLocation() =
        list.lastOrNull { it.hasLocation() }

    private fun isCoordinatesNear(coordinates: Coordinates, radius: Int) =
        getLastInfoWithLocation()?.isInfoNear(coordinates, radius) ?: false

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other?.javaClass != InfoList::class.java -> false
        else -> list == (other as InfoList).list
    }

    override fun hashCode(): Int = list.hashCode()
}

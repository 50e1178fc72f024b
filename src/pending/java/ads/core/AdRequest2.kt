/*
 * Groups an ad request's name, location, type and event listener.
 */
package ads.core

import ads.callbacks.AdEventListener

class AdRequest2 (
    val name: String?,
    val location: String,
    val adType: Int,
    val adTypeName: String,
    val listener: AdEventListener?
)

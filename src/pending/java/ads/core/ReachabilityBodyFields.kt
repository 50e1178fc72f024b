/*
 * Holds optional connection-type details, each null by default except
 * connectionTypeFromActiveNetwork.
 */
package ads.core

import com.chartboost.sdk.impl.x3_2

internal data class ReachabilityBodyFields(
  val cellularConnectionType: Int? = null,
  val connectionTypeFromActiveNetwork: Int? = 0,
  val detailedConnectionType: String? = null,
  val openRTBConnectionType: x3_2? = null
)

/*
 * Gathers device and app metadata by reading three status helpers and normalizing their raw
 * values. Unknown network types become null, and a battery reading that is missing or holds the
 * default marker becomes that marker as a Float. The standard factory builds the helpers from
 * Android system services, while the constructor accepts them directly. Every property is
 * recomputed on each read, so nothing is cached here.
 */
package com.elnezo.cuebiqsdk.sdk2.providers

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.TelephonyManager
import com.elnezo.cuebiqsdk.api.ApiConfiguration
import com.elnezo.cuebiqsdk.api.Environment
import com.elnezo.cuebiqsdk.sdk2.MathUtils
import com.elnezo.cuebiqsdk.sdk2.dirty.AppStatusManager
import com.elnezo.cuebiqsdk.sdk2.dirty.DataConnectionManager
import com.elnezo.cuebiqsdk.sdk2.dirty.DeviceStatusManager

internal class InfoMetadataProvider(
    private val dataConnectionManager: DataConnectionManager,
    private val deviceStatusManager: DeviceStatusManager,
    private val appStatusManager: AppStatusManager
) {
    companion object {
        @JvmStatic
        fun standard(context: Context): InfoMetadataProvider {
            val dataConnectionManager = DataConnectionManager(
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            )
            // Registering a null receiver for the sticky battery broadcast subscribes to nothing;
            // it only returns the last battery intent, which may be null.
            val deviceStatusManager = DeviceStatusManager(
                context.registerReceiver(
                    null,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                )
            )
            val appStatusManager = AppStatusManager(ActivityManager.RunningAppProcessInfo())
            return InfoMetadataProvider(dataConnectionManager, deviceStatusManager, appStatusManager)
        }
    }

    /**
     * Any environment other than PRODUCTION counts as debug mode.
     */
    val isDebugMode: Boolean
        get() = !(ApiConfiguration.workingEnvironment == Environment.PRODUCTION)

    val isAppInBackground: Boolean?
        get() = appStatusManager.isAppInBackground

    val infoMetadataDataConnectionType: String?
        get() {
            val dataConnectionType: Int? = dataConnectionManager.dataConnectionType

            return when {
                // For example a type of 13 yields "13", while null or NETWORK_TYPE_UNKNOWN both
                // yield null.
                dataConnectionType != null && dataConnectionType != TelephonyManager.NETWORK_TYPE_UNKNOWN ->
                    dataConnectionType.toString()
                else -> null
            }
        }

    val infoMetadataBatteryLevel: Float?
        get() =
            (deviceStatusManager.batteryLevel
                ?.takeIf {
                    // Both parts of the pair must differ from the default marker before a
                    // percentage is computed; otherwise the marker itself is returned.
                    it.first != DeviceStatusManager.defaultValue
                            && it.second != DeviceStatusManager.defaultValue
                }
                ?.let { MathUtils.calculatePercentage(it.first, it.second) })
                ?: DeviceStatusManager.defaultValue.toFloat()

    val isRoaming: Boolean?
        get() = dataConnectionManager.isRoaming
}

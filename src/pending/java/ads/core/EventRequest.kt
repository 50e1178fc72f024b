/*
 * Builds the request that sends one event record, with session, device and ad fields, to the url
 * given at construction. The constructor splits that url into protocol-plus-host and path through
 * the two private extensions at the end. buildRequest calls endpoint to fill a single JSON object,
 * and endpoint calls payload for a nested object of device state. If event or deviceInfo is null,
 * or a JSONException is thrown while filling, the body is the empty array "[]".
 */
package ads.core

import android.os.SystemClock
import client.ClientInfo
import com.chartboost.sdk.impl.f_2
import com.chartboost.sdk.impl.g4_2
import com.chartboost.sdk.impl.r5
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import util.UrlUtils

class EventRequest(
    url: String,
    val event: r5?,
    val deviceInfo: DeviceInfo?,
) : BaseRequest(
    url.endpointOf(),
    url.pathOf(),
    null,
    g4_2.NORMAL,
    null
) {

    val extras = f_2()

    init {
        cacheable = false
        // The three mediation query params are added only when event, event.j and mediation() are
        // all non-null.
        event?.j?.mediation()?.let {
            addParam("mediation", it.name)
            addParam("mediation_version", it.version)
            addParam("adapter_version", it.adapterVersion)
        }
    }

    override fun buildRequest(): RequestPayload {
        // The body is a JSON array holding a single event object
        val requestBody = JSONArray()
        val endpoint = JSONObject()
        // Both are needed to fill the object, so with either one null the body stays "[]".
        if (event != null && deviceInfo != null) {
            try {
                endpoint.endpoint(event, deviceInfo)
                requestBody.put(endpoint)
            } catch (e: JSONException) {
                // A failed fill skips the put, so the request is still built, with an empty array
                // body.
                e.printStackTrace()
            }
        }

        val bodyStr = requestBody.toString()
        val headerMap = HashMap<String, String>()
        headerMap["Accept"] = "application/json"
        headerMap["X-Chartboost-Client"] = ClientInfo.userAgent()
        headerMap["X-Chartboost-API"] = "9.2.1"

        return RequestPayload(headerMap, bodyStr.toByteArray(), "application/json")
    }

    private fun JSONObject.endpoint(event: r5, deviceInfo: DeviceInfo) {
        // The empty-string defaults keep ad_impression_id and ad_creative_id in the output when
        // event.f is null.
        var creativeId = ""
        var adId = ""
        event.f?.let { eventAsset ->
            adId = eventAsset.impressionId
            creativeId = eventAsset.creativeId
        }

        // Locale.ROOT keeps lowercasing the same whatever the device locale is.
        val adType = event.g?.lowercase(Locale.ROOT)
        val mediation = event.j

        // The nested payload is built first and then stored under "payload" by the last put below.
        val payload = payload(event, deviceInfo)

        apply {
            if (mediation != null) {
                put("mediation_sdk", mediation.sdkName)
                put("mediation_sdk_version", mediation.sdkVersion)
                put("mediation_sdk_adapter_version", mediation.adapterVersion)
            }
            put("session_id", deviceInfo.sessionId)
            put("session_count", deviceInfo.sessionCount)
            put("event_name", event.a)
            put("event_message", event.b)
            put("event_type", event.e.name)
            // Integer division drops the remainder, so 12999 becomes 12.
            put("event_timestamp", event.c / 1000L)
            put("event_latency", event.d)
            // JSONObject.put with a null value removes the key, so ad_type is left out when adType
            // is null.
            put("ad_type", adType)
            put("ad_impression_id", adId)
            put("ad_creative_id", creativeId)
            put("app_id", deviceInfo.appId)
            put("chartboost_sdk_version", deviceInfo.sdkVersion)
            put("framework", null)
            put("framework_version", null)
            put("framework_adapter_version", null)
            put("device_id", deviceInfo.deviceId)
            put("device_make", deviceInfo.make)
            put("device_model", deviceInfo.model)
            put("device_os_version", deviceInfo.osVersion)
            put("device_platform", deviceInfo.platform)
            put("device_country", deviceInfo.country)
            put("device_connection_type", deviceInfo.connectionType)
            put("device_orientation", deviceInfo.orientation)
            put("payload", payload)
        }
    }

    private fun payload(event: r5, deviceInfo: DeviceInfo) = JSONObject().apply {
        put("chartboost_sdk_autocache_enabled", deviceInfo.autocacheEnabled)
        put("chartboost_sdk_gdpr", deviceInfo.gdpr)

        // ccpa and coppa are written only when they are non-null and non-empty.
        if (deviceInfo.ccpa?.isNotEmpty() == true) {
            put("chartboost_sdk_ccpa", deviceInfo.ccpa)
        }

        if (deviceInfo.coppa?.isNotEmpty() == true)
            put("chartboost_sdk_coppa", deviceInfo.coppa)

        put("device_battery_level", deviceInfo.batteryLevel)
        put("device_charging_status", deviceInfo.chargingStatus)
        put("device_language", deviceInfo.language)
        put("device_timezone", deviceInfo.timezone)
        put("device_volume", deviceInfo.volume)
        put("device_mute", deviceInfo.mute)
        put("device_audio_output", deviceInfo.audioOutput)
        put("device_storage", deviceInfo.storage)
        put("device_low_memory_warning", deviceInfo.lowMemoryWarning)
        // This is the uptime when the body is built, not when the event happened.
        put("device_up_time", SystemClock.uptimeMillis())
        // This call gets the payload object, deviceInfo and event.g. session_duration is put after
        // it, so that key keeps deviceInfo's value even if the call wrote it.
        extras.a(this, deviceInfo, event.g)
        put("session_duration", deviceInfo.sessionDuration)
    }
}

// Protocol and host of the url, or an empty string
private fun String.endpointOf() = UrlUtils.parseUrl(this)?.let {
    // Reading protocol or host may throw, and any exception yields "".
    try {
        "${it.protocol}://${it.host}"
    } catch (e: Exception) {
        ""
    }
} ?: ""

/**
 * Gives the url's path, or "" when parsing returns null or reading the path throws.
 */
private fun String.pathOf() = UrlUtils.parseUrl(this)?.let {
    try {
        it.path
    } catch (e: Exception) {
        ""
    }
} ?: ""

/*
 * Holds device screen size, density, type, app package and version, and orientation, each with a
 * fallback default.
 */
package ads.core

internal data class DeviceBodyFields(
    val deviceWidth: Int = 0,
    val deviceHeight: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val scale: Float = 0.0f,
    val dpi: String? = "",
    val ortbDeviceType: Int = 4,
    @JvmField val deviceType: String = "phone",
    val packageName: String? = null,
    val versionName: String? = null,
    val isPortrait: Boolean = true
)

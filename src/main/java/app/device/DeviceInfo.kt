/*
 * Reports device facts read straight from android.os.Build at call time, with no state kept
 * between calls: a yes/no check for emulator signs and a map of the device's identifying
 * properties.
 */
package app.device

import android.os.Build

object DeviceInfo {
    /**
     * True when the build properties carry an emulator's signs.
     */
    fun isVirtualDevice(): Boolean {
        // Any single sign gives true. Brand and device count only together: brand "generic" with
        // device "x" gives false.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
            Build.MANUFACTURER.contains("Genymotion") ||
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
    }

    fun getDeviceListing(): Map<String, Any> {
        // sdkInt is an Int; every other value is a String.
        return mapOf(
            "manufacturer" to Build.MANUFACTURER,
            "brand" to Build.BRAND,
            "model" to Build.MODEL,
            "device" to Build.DEVICE,
            "product" to Build.PRODUCT,
            "hardware" to Build.HARDWARE,
            "release" to Build.VERSION.RELEASE,
            "sdkInt" to Build.VERSION.SDK_INT,
        )
    }
}

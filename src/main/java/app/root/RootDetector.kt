/*
 * Decides whether the device is rooted by first running RootCheckModern on API 23 and above, or
 * RootCheck below it, and asking RootBeer only when that check finds nothing.
 */
package app.root

import android.content.Context
import android.os.Build
import com.scottyab.rootbeer.RootBeer

object RootDetector {

    private fun checkRootBeer(context: Context): Boolean {
        val rootBeer = RootBeer(context)

        // Keeps RootBeer from writing its own log output.
        rootBeer.setLogging(false)
        // These brands are checked with a different RootBeer method
        return if (Build.BRAND.contains("oneplus") || Build.BRAND.contains("moto") || Build.BRAND.contains("Xiaomi")) {
            rootBeer.isRootedWithoutBusyBoxCheck
        } else {
            rootBeer.isRooted
        }
    }

    fun isDeviceRooted(context: Context): Boolean {
        val isDeviceRootedOldMethod = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            RootCheckModern() else RootCheck()).isRooted
        return isDeviceRootedOldMethod || checkRootBeer(context)
    }
}

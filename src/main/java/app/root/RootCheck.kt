/*
 * Looks for an su binary, first by running which at a fixed path and then by probing a list of
 * known su and Superuser locations, and reports root on either hit.
 */
package app.root

import java.io.File

internal class RootCheck : RootChecker {
    override val isRooted: Boolean
        get() {
            // Stops at the first positive result
            return runWhichSu() || hasSuFile()
        }

    companion object {
        private fun runWhichSu(): Boolean {
            try {
                val process = Runtime.getRuntime().exec("/system/xbin/which su")
                // Exit code 0 means which found su; any exception, such as the which binary being
                // absent, counts as not rooted.
                val rc = process.waitFor()
                process.destroy()
                return rc == 0
            } catch (ignored: Exception) {
            }
            return false
        }

        private fun hasSuFile(): Boolean {
            val paths = arrayOf(
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
            )
            for (path in paths) {
                // Existence alone is enough; the file is not opened or run.
                if (File(path).exists()) {
                    return true
                }
            }
            return false
        }
    }
}

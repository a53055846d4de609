package app.root

import android.os.Build
import java.io.File

internal class RootCheckModern : RootChecker {
    override val isRooted: Boolean
        get() {
            // Stops at the first positive result
            return hasTestKeys() || hasSuInPath()
        }

    companion object {
        /**
         * Release builds are signed with release-keys; test-keys marks a custom build.
         */
        private fun hasTestKeys(): Boolean {
            return Build.TAGS?.contains("test-keys") == true
        }

        /**
         * True as soon as any PATH directory holds an su file.
         */
        private fun hasSuInPath(): Boolean {
            val path = System.getenv("PATH") ?: return false
            return path.split(':').any { File(it, "su").exists() }
        }
    }
}

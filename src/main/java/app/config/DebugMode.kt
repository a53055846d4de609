package app.config

import android.os.Debug

object DebugMode {
    /**
     * Debug output is on only while a debugger is attached.
     */
    fun isEnabled(): Boolean {
        return Debug.isDebuggerConnected()
    }
}

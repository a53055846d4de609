package app.config

import android.util.Log

object DebugMode {
    /**
     * Debug output is on only while the "DebugMode" log tag is loggable at DEBUG
     * (`setprop log.tag.DebugMode DEBUG`); it is off by default. No context and no setter.
     */
    fun isEnabled(): Boolean {
        return Log.isLoggable("DebugMode", Log.DEBUG)
    }
}

package app.debug

import android.util.Log
import app.config.DebugMode

fun Any.logValue(value: Any?) {
    // Only non-null values are logged, and only while debug mode is enabled.
    if (DebugMode.isEnabled() && value != null) {
        Log.d(javaClass.simpleName, value.toString())
    }
}

package app.debug

import app.config.DebugMode

fun Any.logValue(value: Any?) {
    // Only non-null values are converted, and only while debug mode is enabled.
    if (DebugMode.isEnabled() && value != null) {
        value.toString()
    }
}

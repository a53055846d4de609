package com.misavan.core

import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun starts() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var got: Any? = "none"
        activity.flutterEngine.dartExecutor.binaryMessenger.callFromDart("com.misavan.commons/platform", "getEnvironment", null, object : MethodChannel.Result {
            override fun success(result: Any?) { got = result }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { got = errorCode }
            override fun notImplemented() { got = "ni" }
        })
        println(got)
        assertEquals("local", (got as Map<*, *>)["envName"])
    }
}

package com.misavan.core

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun starts() {
        val app = App()
        assertEquals("local", (app.call("com.misavan.commons/platform", "getEnvironment").value as Map<*, *>)["envName"])
        assertEquals(true, app.call("com.misavan.guard/platform", "isContextUnsafe").let { it.value == false })
    }
}

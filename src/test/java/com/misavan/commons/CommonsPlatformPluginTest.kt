/*
 * Drives the commons plug-in on "com.misavan.commons/platform" through App. getEnvironment answers
 * a map of string values. canLaunch and launch take URIs. shareData stores JSON that
 * SharedDataProvider serves by type, and loadData reads from the partner's provider, answering an
 * empty string when none is registered.
 */
package com.misavan.commons

import android.content.Intent
import android.net.Uri
import com.misavan.core.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import partner.PartnerProvider

@RunWith(RobolectricTestRunner::class)
class CommonsPlatformPluginTest {
    private val app = App()

    /**
     * Returns only the reply's value.
     */
    private fun commons(method: String, arguments: Any? = null) = app.call("com.misavan.commons/platform", method, arguments).value

    @Test
    fun environmentComesFromTheResources() {
        // Every value is a string, prodMode included; the whole map must match, so adding or
        // removing a key fails this test.
        assertEquals(mapOf("envName" to "local", "baseUrl" to "http://localhost:8080/", "apiKey" to "local-api-key",
            "logLevel" to "debug", "prodMode" to "false", "appId" to "com.misavan.core",
            "dynamicUrl" to "http://localhost:8080/link", "partnerAppId" to "com.example.partner",
            "qrBillScheme" to "qrbill", "yapayScheme" to "yapay", "wiseRedirectUri" to "misavanwise://oauth",
            "wiseLoginUrl" to "http://localhost:8080/wise/login"), commons("getEnvironment"))
    }

    @Test
    fun canLaunchWhatSomeActivityHandlesAndLaunchOpensIt() {
        assertEquals(true, commons("canLaunch", "qrbill://pay"))
        assertEquals(false, commons("canLaunch", "nothing://here"))
        // launch answers true and starts ACTION_VIEW on the URI, restricted to package
        // com.example.partner.
        assertEquals(true, commons("launch", "com.example.partner://open"))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("com.example.partner://open"), started.data)
        // Backticks because package is a keyword in Kotlin.
        assertEquals("com.example.partner", started.`package`)
    }

    @Test
    fun sharedDataIsServedAndPartnerDataIsLoaded() {
        assertEquals(true, commons("shareData", mapOf("type" to "user", "data" to "{\"id\":1}")))
        // Created under the app's own authority so the query below reaches it; the selection
        // "user" names both the type and the column read.
        Robolectric.buildContentProvider(SharedDataProvider::class.java).create("com.misavan.core.shared_data_provider")
        app.activity.contentResolver.query(Uri.parse("content://com.misavan.core.shared_data_provider"), null, "user", null, null)!!.use {
            it.moveToFirst()
            assertEquals("{\"id\":1}", it.getString(it.getColumnIndex("user")))
        }
        // Registered under the partner's shared_data_provider authority and filled with "card",
        // which loadData then reads back.
        Robolectric.buildContentProvider(PartnerProvider::class.java).create("com.example.partner.shared_data_provider").get()
            .put("card", "{\"n\":2}")
        assertEquals("{\"n\":2}", commons("loadData", "card"))
    }

    @Test
    fun loadDataWithoutPartnerAnswersEmpty() {
        // No partner provider exists in this test, so the answer is an empty string, not null.
        assertEquals("", commons("loadData", "card"))
    }
}

/*
 * Robolectric tests of MainActivity's method channels, driven through App. Dart calls are sent
 * with app.call, and native calls back to Dart are read from app.heard. Lifecycle steps and new
 * intents are pushed through the ActivityController. Started activities are popped from the
 * activity's shadow to check the intents the handlers sent.
 */
package com.misavan.core

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import ch.abacus.docscan.capture.CameraActivity
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import partner.PartnerProvider

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    @Test
    fun startRegistersEveryChannel() {
        val app = App()
        // Each triple is a channel, a method and the value expected. Being answered without
        // notImplemented shows that a handler is registered for that channel.
        for ((channel, method, value) in listOf(
            Triple("com.misavan.core/platform", "getSharedUri", null),
            Triple("com.misavan.core/card", "canAddToWallet", true),
            Triple("com.misavan.guard/platform", "isContextUnsafe", false),
            Triple("http_native_client", "close", null),
        )) app.call(channel, method).let { assertTrue(channel, it.answered && !it.notImplemented); assertEquals(value, it.value) }
        val env = app.call("com.misavan.commons/platform", "getEnvironment").value as Map<*, *>
        assertEquals("local", env["envName"])
        // scan gives no value to check here; its effect is that CameraActivity is started.
        app.call("swiss_payment_scanner", "scan")
        assertEquals(CameraActivity::class.java.name, shadowOf(app.activity).nextStartedActivity.component?.className)
    }

    @Test
    fun oauthEndsInSuccessOnRedirectOrErrorOnBack() {
        val app = App()
        // handleOAuth answers true at once and opens the login URL as the next started activity.
        // The login outcome reaches Dart later, as a native invokeMethod.
        assertEquals(true, app.call("com.misavan.core/platform", "handleOAuth", mapOf("url" to "https://wise.test/login")).value)
        assertEquals(Uri.parse("https://wise.test/login"), shadowOf(app.activity).nextStartedActivity.data)
        // The redirect arrives as a new VIEW intent and is passed on whole as wiseLoginSuccess.
        app.controller.newIntent(view("misavanwise://oauth?code=7"))
        assertEquals(listOf("wiseLoginSuccess" to "misavanwise://oauth?code=7"), app.heard)
        app.heard.clear()
        app.call("com.misavan.core/platform", "handleOAuth", mapOf("url" to "https://wise.test/login"))
        // Pausing and resuming with no redirect in between stands for coming back from the
        // browser. That reports wiseLoginError with 1.
        app.controller.pause().resume()
        assertEquals(listOf("wiseLoginError" to 1), app.heard)
        // A fresh activity launched with the redirect as its start intent also reports success, so
        // the launch intent is checked as well as new intents.
        assertEquals(listOf("wiseLoginSuccess" to "misavanwise://oauth?code=8"), App(view("misavanwise://oauth?code=8")).heard)
    }

    @Test
    fun sharedUriIsTheLastViewIntentsHandedOutOnce() {
        // Two VIEW intents arrive, the second through newIntent.
        val app = App(view("qrbill://first"))
        app.controller.newIntent(view("yapay://second"))
        assertEquals("yapay://second", app.call("com.misavan.core/platform", "getSharedUri").value)
        assertEquals(null, app.call("com.misavan.core/platform", "getSharedUri").value)
    }

    @Test
    fun sharedUserIsThePartnersJson() {
        // A PartnerProvider created under this authority holds the JSON that getSharedUser must
        // return unchanged.
        Robolectric.buildContentProvider(PartnerProvider::class.java).create("com.example.partner.userprovider").get()
            .put("json", "{\"id\":1}")
        assertEquals("{\"id\":1}", App().call("com.misavan.core/platform", "getSharedUser").value)
    }

    @Test
    fun openSettingsShowsThisAppsDetails() {
        val app = App()
        app.call("com.misavan.core/platform", "openSettings")
        val started = shadowOf(app.activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        // The settings screen is aimed at this app through a package: URI built from its package
        // name.
        assertEquals("package:com.misavan.core", started.data.toString())
    }

    @Test
    fun messageStoreIsClearedOnPauseAndDestroy() {
        val store = FlutterFirebaseMessagingStore.getInstance()
        val app = App()
        store.storeMessage("1", "{}")
        app.controller.pause()
        // The store may still hold the message when pause returns, so the check waits rather than
        // asserting at once.
        awaitEmpty(store)
        store.storeMessage("2", "{}")
        app.controller.stop().destroy()
        awaitEmpty(store)
    }

    private fun awaitEmpty(store: FlutterFirebaseMessagingStore) {
        // Polls every 10 ms for up to 5 seconds, then asserts; a store still holding messages by
        // then fails the test.
        val end = System.currentTimeMillis() + 5000
        while (store.messages.isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(emptyMap<String, String>(), store.messages)
    }
}

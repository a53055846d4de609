/*
 * Drives the guard plug-in on "com.misavan.guard/platform" through the App helper and shapes the
 * Robolectric environment per test. ShadowBuild sets the fingerprint or tags, and the shadow
 * package manager sets the installer and signatures of com.misavan.core. In the default
 * environment the device is not virtual and isContextUnsafe answers false. With no installer, or
 * any installer but com.android.vending, the app counts as outside the store. isInvalid takes a
 * base64 string and answers false only for the matching signature set.
 */
package app.guard

import android.content.pm.Signature
import android.os.Build
import com.misavan.core.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class GuardPluginTest {
    private val app = App()
    private val pm = app.activity.packageManager

    /**
     * Passes null arguments unless given and returns only the reply's value.
     */
    private fun guard(method: String, arguments: Any? = null) = app.call("com.misavan.guard/platform", method, arguments).value

    private fun signWith(vararg bytes: ByteArray) {
        // Replaces the signatures in the package info the package manager holds, so the plug-in
        // reads these bytes; calling with no arguments leaves an empty array.
        shadowOf(pm).getInternalMutablePackageInfo("com.misavan.core").signatures = bytes.map { Signature(it) }.toTypedArray()
    }

    @Test
    fun deviceListingAndPlainDeviceIsNotVirtual() {
        val listing = guard("getDeviceListing") as Map<*, *>
        assertEquals(Build.MODEL, listing["model"])
        assertEquals(Build.VERSION.SDK_INT, listing["sdkInt"])
        assertEquals(false, guard("isVirtualDevice"))
    }

    @Test
    fun emulatorFingerprintIsVirtual() {
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14/UE1A/1:userdebug/dev-keys")
        assertEquals(true, guard("isVirtualDevice"))
    }

    @Test
    fun testKeysBuildIsUnlocked() {
        ShadowBuild.setTags("test-keys")
        assertEquals(true, guard("isOsUnlocked"))
    }

    @Test
    fun storeInstallIsInsideAppStore() {
        pm.setInstallerPackageName("com.misavan.core", "com.android.vending")
        assertEquals(false, guard("isOutsideAppStore"))
    }

    @Test
    fun otherOrUnknownInstallerIsOutsideAppStore() {
        // Before any installer is set, the installer is unknown, and that also counts as outside.
        assertEquals(true, guard("isOutsideAppStore"))
        pm.setInstallerPackageName("com.misavan.core", "com.example.sideload")
        assertEquals(true, guard("isOutsideAppStore"))
    }

    @Test
    fun matchingSignatureIsValid() {
        signWith(byteArrayOf(9), byteArrayOf(1, 2))
        assertEquals(false, guard("isInvalid", "DKYj4oVfLHXIQq0wL+gg5BtNGX0="))
    }

    @Test
    fun otherOrNoSignatureIsInvalid() {
        signWith(byteArrayOf(9))
        // With byte 9 alone the same string no longer matches, so the answer depends on the whole
        // set, not on the first signature only.
        assertEquals(true, guard("isInvalid", "DKYj4oVfLHXIQq0wL+gg5BtNGX0="))
        signWith()
        assertEquals(true, guard("isInvalid", "DKYj4oVfLHXIQq0wL+gg5BtNGX0="))
    }

    @Test
    fun contextIsSafe() {
        assertEquals(false, guard("isContextUnsafe"))
    }
}

/*
 * Answers integrity queries from a Flutter app over a method channel, sending the app each check's
 * result, which is a Boolean for every call except the device listing. The signature, installer
 * and root checks all read the context captured on attach, so onAttachedToEngine must run before
 * any call is handled.
 */
package app.guard

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import app.device.DeviceInfo
import app.root.RootDetector
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.security.MessageDigest

class GuardPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Installer name the installer check compares against; any other installer, or none at all,
     * counts as outside the store.
     */
    private val playStorePackage = "com.android.vending"

    private fun isContextUnsafe(): Boolean {
        return false
    }

    // Invalid unless one of the app's signing certificates has the expected Base64 SHA-1 digest.
    @SuppressLint("PackageManagerGetSignatures")
    private fun isSignatureInvalid(expectedSignature: String): Boolean {
        return try {
            val pm = context.packageManager
            // The !! throws when signatures is null, and the catch below turns that into an
            // invalid result.
            val appSignatures = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures!!
            // none is true when no certificate digest matches, so an empty signature array also
            // reports invalid.
            appSignatures.none { signature ->
                val md = MessageDigest.getInstance("SHA1")
                md.update(signature.toByteArray())
                val signatureDigest = Base64.encodeToString(md.digest(), Base64.NO_WRAP)
                expectedSignature == signatureDigest
            }
        } catch (ex: Exception) {
            // Any failure, such as an unknown package or an unavailable digest algorithm, is
            // reported as invalid.
            true
        }
    }

    private fun isInstalledOutsideStore(): Boolean {
        val pm = context.packageManager
        // A null installer never equals the store package, so it reports outside the store.
        val installer = pm.getInstallerPackageName(context.packageName)
        return (playStorePackage != installer)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.misavan.guard/platform")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the channel and context fields keep their values.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when(call.method) {
            "isVirtualDevice" -> result.success(DeviceInfo.isVirtualDevice())
            "getDeviceListing" -> result.success(DeviceInfo.getDeviceListing())
            "isOsUnlocked" -> result.success(RootDetector.isDeviceRooted(context))
            "isOutsideAppStore" -> result.success(isInstalledOutsideStore())
            "isInvalid" -> result.success(isSignatureInvalid(call.arguments as String))
            "isContextUnsafe" -> result.success(isContextUnsafe())
            else -> result.notImplemented()
        }
    }
}

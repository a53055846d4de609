/*
 * Opens CameraActivity when Dart calls "scan" on the "swiss_payment_scanner" channel and answers
 * that call once the activity returns. The Result of the call is parked in pendingResult. It is
 * completed in onActivityResult with the scanned text and a type of qr or esr, with null, or with
 * an error. The activity binding attach and detach callbacks register and remove this plugin as a
 * result listener, so a scan needs an attached activity both to start and to be answered.
 */
package app.scanner

import android.app.Activity
import android.content.Intent
import ch.abacus.docscan.capture.CameraActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

class ScannerPlugin : FlutterPlugin, MethodCallHandler, ActivityAware,
    PluginRegistry.ActivityResultListener {
    private lateinit var channel: MethodChannel
    /**
     * Current activity binding, null while no activity is attached, for example between detaching
     * and reattaching for a configuration change.
     */
    private var activityBinding: ActivityPluginBinding? = null

    /**
     * The Dart call waiting for a scan to finish, kept across configuration changes since
     * detaching does not clear it.
     */
    private var pendingResult: Result? = null


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "swiss_payment_scanner")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    // Handle method call from Flutter
    override fun onMethodCall(
        call: MethodCall,
        result: Result,
    ) {
        if (call.method == "scan") {
            pendingResult = result
            val intent = Intent(activityBinding?.activity, CameraActivity::class.java)
            @Suppress("DEPRECATION")
            activityBinding?.activity?.startActivityForResult(intent, SCAN_REQUEST_CODE)
            // Slides the camera screen up while the calling screen stays put.
            activityBinding?.activity?.overridePendingTransition(R.anim.slide_up, R.anim.no_anim)
        } else {
            result.notImplemented()
        }
    }

    // Handle activity result after scanner returns
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ): Boolean {
        // Returning false lets other listeners handle results for other request codes.
        if (requestCode != SCAN_REQUEST_CODE) {
            return false
        }
        // A cancelled or data-less scan answers null, so the Dart call does not wait forever.
        // Otherwise BARCODE_DATA takes precedence when both extras are present.
        if (data == null || resultCode != Activity.RESULT_OK) {
            pendingResult?.success(null)
        } else if (data.hasExtra("BARCODE_DATA")) {
            pendingResult?.success(
                hashMapOf(
                    "data" to data.getStringExtra("BARCODE_DATA"),
                    "type" to "qr"
                )
            )
        } else if (data.hasExtra("ESR_DATA")) {
            pendingResult?.success(
                hashMapOf(
                    "data" to data.getStringExtra("ESR_DATA"),
                    "type" to "esr"
                )
            )
        } else {
            pendingResult?.error(
                "UNKNOWN_RESULT_TYPE",
                "UNKNOWN_RESULT_TYPE",
                null
            )
        }

        // Cleared after answering because a channel Result may be replied to only once.
        pendingResult = null
        // True claims this request code's result so it is not passed to other listeners.
        return true
    }

    // Activity binding setup
    private fun attachBinding(binding: ActivityPluginBinding?) {
        activityBinding = binding
        binding?.addActivityResultListener(this)
    }

    private fun detachBinding() {
        // Removed from the old binding before it is dropped, so a later reattach registers the
        // listener only once.
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        attachBinding(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        detachBinding()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        attachBinding(binding)
    }

    override fun onDetachedFromActivity() {
        detachBinding()
    }

    companion object {
        /**
         * Request code tying the startActivityForResult call to its onActivityResult.
         */
        private const val SCAN_REQUEST_CODE = 777
    }
}

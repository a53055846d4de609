/*
 * Runs a back-camera viewfinder and finishes with the first payment code it reads. There are two
 * paths: a QR code found anywhere in the frame, or a printed code line read from the part of the
 * frame under the overlay's clear box. onCreate checks or asks for the camera permission. Once the
 * preview view is attached, startCamera picks an aspect ratio and hands a CameraStarter to the
 * camera provider future. CameraStarter builds the use cases and hooks a FrameAnalyzer bitmap
 * listener that feeds both ML Kit clients. A hit reaches returnResult, which sets RESULT_OK and
 * finishes; onDestroy closes the clients and stops both executors.
 */
package ch.abacus.docscan.capture

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Size
import android.view.Surface
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import scan.payment.reader.R
import app.selmeza.SelmeZaParser
import app.selmeza.parse
import app.selmeza.model.PaymentBlock
import app.selmeza.model.PaymentSlip
import app.selmeza.model.PaymentWord
import app.selmeza.model.QrBill
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import app.scanner.vision.core.geometry.Frame
import scan.payment.shared.data.model.Dimension
import scan.payment.shared.data.model.Point
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.UUID
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CameraActivity : AppCompatActivity() {

    /**
     * Created in onCreate and used to run the frame analyzer; onDestroy stops it with shutdownNow,
     * so it must not be used before onCreate.
     */
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var previewView: PreviewView
    /**
     * Taken from the preview view's display in each posted block, just before startCamera runs.
     */
    private var displayId: Int = 0
    /**
     * Read by startCamera to build the camera selector; stays on the back lens in this class.
     */
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var imageCapture: ImageCapture? = null
    /**
     * Its listeners hold this activity, so onDestroy clears them before the clients they call are
     * closed.
     */
    private var frameAnalyzer: FrameAnalyzer? = null
    private var camera: Camera? = null

    /**
     * Runs the barcode scanner's work; onDestroy calls shutdown, which lets tasks already queued
     * finish.
     */
    private val analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * The scanner is limited to QR codes, so the first barcode reported is the only candidate
     * passed to SelmeZaParser.parse.
     */
    private val barcodeScanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setExecutor(analysisExecutor)
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()
    )
    /**
     * Nullable so onDestroy can drop it after close; the safe calls in the analysis listener then
     * skip text recognition instead of using a closed client.
     */
    private var textRecognizer: TextRecognizer? = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    /**
     * The when maps each rotation to itself, so analysis frames always get the current display
     * rotation; preview and capture keep the rotation set when they were built.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val rotation = when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_0 -> Surface.ROTATION_0
            Surface.ROTATION_90 -> Surface.ROTATION_90
            Surface.ROTATION_180 -> Surface.ROTATION_180
            Surface.ROTATION_270 -> Surface.ROTATION_270
            else -> windowManager.defaultDisplay.rotation
        }
        imageAnalysis?.targetRotation = rotation
    }


    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A caller can pass LOCK_ROTATION as true to force portrait before the layout is inflated.
        if (intent.getBooleanExtra("LOCK_ROTATION", false)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_camera)
        // Assigned before the permission branch because both the posted block and
        // onRequestPermissionsResult read it.
        previewView = findViewById(R.id.view_finder)!!
        cameraExecutor = Executors.newSingleThreadExecutor()

        if (hasCameraPermission()) {
            // Posting waits until the view is attached, so its display is available to
            // startCamera's metrics.
            previewView.post {
                displayId = previewView.display.displayId
                startCamera()
            }
        } else {
            // Request code 10 is the value onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(
                this,
                REQUIRED_PERMISSIONS, /*requestCode=*/
                10
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        frameAnalyzer?.clearImageListeners()
        textRecognizer?.close()
        textRecognizer = null
        barcodeScanner.close()
        analysisExecutor.shutdown()
        cameraExecutor.shutdownNow()
    }

    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray,
    ) {
        // Checks the real permission state rather than grantResults; on denial the activity
        // finishes without setting a result, so the caller sees a cancel.
        if (requestCode == 10) {
            if (hasCameraPermission()) {
                previewView.post {
                    displayId = previewView.display.displayId
                    startCamera()
                }
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        }
    }

    /**
     * True only when every entry in REQUIRED_PERMISSIONS is granted; with only CAMERA listed, that
     * is one check.
     */
    private fun hasCameraPermission(): Boolean {
        return REQUIRED_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(
                baseContext,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun startCamera() {
        // Get screen metrics used to setup camera for full screen resolution.
        val metrics = DisplayMetrics().also { previewView.display.getRealMetrics(it) }

        // Pick whichever of 4:3 and 16:9 is closest to the screen's ratio
        val previewRatio = max(metrics.widthPixels, metrics.heightPixels).toDouble() /
                min(metrics.widthPixels, metrics.heightPixels)
        // Example: a 2400x1080 screen gives 2.22, which is 0.89 from 4:3 and 0.44 from 16:9, so
        // 16:9 is chosen; 1024x768 gives 1.333 and picks 4:3; a tie also goes to 4:3.
        val screenAspectRatio =
            if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
                AspectRatio.RATIO_4_3
            } else {
                AspectRatio.RATIO_16_9
            }
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs CameraStarter on the main thread once the provider is ready, so its
        // get call returns without waiting.
        cameraProviderFuture.addListener(
            CameraStarter(
                cameraProviderFuture,
                screenAspectRatio,
                cameraSelector
            ),
            ContextCompat.getMainExecutor(this)
        )
    }

    /**
     * Builds the preview, analysis and capture use cases, wires frame analysis to the scanners,
     * and binds everything to the activity's lifecycle.
     */
    private inner class CameraStarter(
        private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
        private val aspectRatio: Int,
        private val cameraSelector: CameraSelector
    ) : Runnable {

        @SuppressLint("RestrictedApi")
        override fun run() {
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

            preview = Preview.Builder()
                .setTargetAspectRatio(aspectRatio)
                .build()

            // The display rotation is read once here and shared by analysis and capture.
            val rotation = previewView.display.rotation
            // Keeping only the latest frame drops frames that arrive while one is still being
            // analyzed, so slow recognition does not build a backlog.
            imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setTargetAspectRatio(aspectRatio)
                .setTargetRotation(rotation)
                .build().also {
                    // Each bitmap starts two asynchronous jobs: a QR scan of the whole frame and
                    // text recognition of the cropped box.
                    frameAnalyzer = FrameAnalyzer(this@CameraActivity).also { analyzer ->
                        analyzer.addBitmapListener { bitmap ->
                            val image = InputImage.fromBitmap(bitmap, 0)

                            // The bitmap is passed with rotation 0, so ML Kit reads it as it
                            // stands.
                            barcodeScanner.process(image)
                                .addOnSuccessListener { barcodes ->
                                    barcodes.firstOrNull()?.rawValue?.let { rawValue ->
                                        SelmeZaParser.parse(QrBill.Companion, rawValue)?.let {
                                            // A QR code is returned only if SelmeZaParser.parse
                                            // accepts it. Its raw text is returned as the barcode
                                            // result, not the parsed bill.
                                            returnResult(null, rawValue)
                                        }
                                    }
                                }
                                .addOnFailureListener(NoOpFailureListener.INSTANCE)

                            // Only scan where the white box is.
                            val overlay =
                                analyzer.activity.findViewById<EsrOverlayView>(R.id.firstView)!!
                            // The overlay's size and clearRect are in view pixels; a null crop
                            // skips text recognition for this frame.
                            val boxSize = Size(overlay.width, overlay.height)
                            val sliced = CropRects.cropRect(
                                bitmap,
                                boxSize,
                                overlay.clearRect
                            )
                            if (sliced != null) {
                                // Copies only the cropped region, so recognized word boxes are
                                // relative to the crop, not to the full frame.
                                val crop = Bitmap.createBitmap(
                                    bitmap, sliced.left, sliced.top,
                                    sliced.width(), sliced.height()
                                )
                                val cropImage = InputImage.fromBitmap(crop, 0)

                                textRecognizer
                                    ?.process(cropImage)
                                    ?.addOnSuccessListener { visionText ->
                                        processTexts(visionText)
                                        visionText.text
                                    }
                                    ?.addOnFailureListener(LoggingFailureListener.INSTANCE)
                            }


                        }
                    }
                    // Frames are analyzed on cameraExecutor, while barcode work runs on
                    // analysisExecutor.
                    it.setAnalyzer(cameraExecutor, frameAnalyzer!!)
                }

            // ImageCapture
            imageCapture = ImageCapture.Builder()
                .setTargetAspectRatio(aspectRatio)
                .setTargetRotation(rotation)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .build()

            // Must unbind the use-cases before rebinding them
            cameraProvider.unbindAll()

            try {
                // Binding to the activity's lifecycle starts and stops the camera with it; the
                // three use cases share one camera.
                camera = cameraProvider.bindToLifecycle(
                    this@CameraActivity, cameraSelector, preview, imageCapture, imageAnalysis
                )

                // Set before the surface provider is attached, so the preview starts in compatible
                // mode.
                previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                preview?.setSurfaceProvider(previewView.surfaceProvider)
            } catch (exc: Exception) {
                // Binding failed; the activity closes, so the caller gets a cancelled result
                finish()
            }
        }
    }

    /**
     * Null or blank values are left out. A QR hit arrives as returnResult(null, raw) and yields
     * only BARCODE_DATA, while a text hit yields only ESR_DATA.
     */
    private fun returnResult(capturedEsrCode: String?, capturedBarCode: String?) {
        val returnData = Intent()

        if (capturedBarCode.isNullOrBlank().not()) {
            returnData.putExtra("BARCODE_DATA", capturedBarCode)
        }
        if (capturedEsrCode.isNullOrBlank().not()) {
            returnData.putExtra("ESR_DATA", capturedEsrCode)
        }

        setResult(RESULT_OK, returnData)

        finish()
    }

    /**
     * Rebuilds the recognized text as a PaymentSlip, with one PaymentBlock for each recognized
     * line. Each word becomes a PaymentWord with a random id and a frame, and is also added to the
     * slip's flat word list.
     */
    private fun processTexts(texts: Text) {
        val slip = PaymentSlip()
        texts.textBlocks.forEach { block ->
            block.lines.forEach { line ->
                val paymentBlock = PaymentBlock()
                slip.content.blocks.add(paymentBlock)

                line.elements.forEach { word ->
                    val boundingBox = word.boundingBox!!

                    // Frame size is taken from the box edges: left 10 and right 70 give a width of
                    // 60.
                    paymentBlock.words.add(
                        PaymentWord(
                            UUID.randomUUID().toString(),
                            Frame(
                                point = Point(boundingBox.left, boundingBox.top),
                                size = Dimension(
                                    width = boundingBox.right - boundingBox.left,
                                    height = boundingBox.bottom - boundingBox.top
                                )
                            ),
                            word.text,
                        ).also {
                            slip.content.words.add(it)
                        })
                }
            }
        }

        // Each line's words are joined with single spaces, so the words "12" and "345" give "12
        // 345".
        val blocks = slip.content.blocks.map { block ->
            block.words.joinToString(" ") { word ->
                word.text
            }
        }

        // Lines are tried in turn. The first match calls returnResult, which finishes the activity.
        for (block in blocks) {
            parse(block)
                .also { esr ->
                    if (esr != null) {
                        // The return stops any later lines from being tried after the activity has
                        // been asked to finish.
                        returnResult(esr.code, null)
                        return
                    }

                }
        }
    }

    companion object {
        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
        /**
         * Compared against the screen's long-to-short ratio in startCamera: about 1.333 and 1.778.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
    }

}

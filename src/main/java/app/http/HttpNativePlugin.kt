package app.http

import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import m.a0
import m.c0
import m.d0
import m.e0
import m.g_2
import m.i0.g.f_2
import m.w
import m.z

/**
 * The declared checked exceptions are visible to Java callers of the constructor.
 */
class HttpNativePlugin @Throws(
    KeyManagementException::class,
    KeyStoreException::class,
    NoSuchAlgorithmException::class,
    NoSuchProviderException::class,
) constructor() : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel

    /**
     * One instance shared by every send call on this plugin.
     */
    private val client = a0()

    private val jsonMediaType = z.e.a("application/json; charset=utf-8")

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "http_native_client")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "send" -> sendRequest(call, result)
            "close" -> closeClient(result)
            else -> result.notImplemented()
        }
    }

    private fun closeClient(result: Result) {
    }

    // Reports the exception with its stack trace on the handler's thread
    private fun postError(handler: Handler, result: Result, e: Exception) {
        StringWriter().let { stringWriter ->
            PrintWriter(stringWriter).let { printWriter ->
                e.printStackTrace(printWriter)
                handler.post {
                    // The error code is the exception's class name; details carry the full stack
                    // trace.
                    result.error(e::class.java.name, e.message, stringWriter.toString())
                }
            }
        }
    }

    private fun sendRequest(call: MethodCall, result: Result) {
        // Replies to Flutter are posted to the main looper, because the response callbacks are not
        // guaranteed to run on it.
        val handler = Handler(Looper.getMainLooper())
        try {
            // A missing url or method throws here and is reported through the outer catch as an
            // error.
            val url = call.argument<String>("url")!!
            val method = call.argument<String>("method")!!
            val headers = call.argument<Map<String, String>>("headers")
            val body = call.argument<String>("body")
            val requestBuilder = c0.a().apply {
                f(url)
                // Null or empty headers leave the builder's headers untouched.
                if (!headers.isNullOrEmpty()) {
                    c(w.f.g(headers))
                }
                // Only methods for which f_2.b returns true get a body; a null body stays null.
                if (f_2.b(method)) {
                    d(method, body?.let { d0.a.a(it, jsonMediaType) })
                }
            }

            // Returns at once; the reply comes later from one of the two callbacks below.
            client.G(requestBuilder.a()).B(object : g_2 {
                override fun a(call: m.f_2, response: e0) {
                    try {
                        // The response is closed when this block ends, so headers and bytes are
                        // read inside it.
                        response.use {
                            // Keeps only the first value for each header name.
                            val headerMap = response.x().D().mapValues { it.value.first() }
                            val bytes = response.b()?.b()
                            handler.post {
                                result.success(
                                    hashMapOf(
                                        "statusCode" to response.l(),
                                        "headers" to headerMap,
                                        "bodyBytes" to bytes
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        postError(handler, result, e)
                    }
                }

                override fun b(call: m.f_2, e: IOException) {
                    postError(handler, result, e)
                }
            })

        } catch (e: Exception) {
            postError(handler, result, e)
        }

    }
}

/*
 * Runs HTTP requests for Dart through OkHttp over the "http_native_client" method channel. A
 * "send" call builds a request from its url, method, headers and body arguments and enqueues it on
 * the shared client. The answer comes later from OkHttp's callback thread and is posted to the
 * main looper. It is either a map of status code, headers and body bytes, or an error with the
 * exception class name, message and stack trace. Every failure path ends in postError.
 */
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
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.http.HttpMethod

class HttpNativePlugin @Throws(
    KeyManagementException::class,
    KeyStoreException::class,
    NoSuchAlgorithmException::class,
    NoSuchProviderException::class,
) constructor() : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel

    private val client = OkHttpClient()

    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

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
        // Stops the dispatcher's thread pool and drops pooled connections; nothing rebuilds the
        // client afterwards.
        client.dispatcher.executorService.shutdown()
        client.connectionPool.evictAll()
        result.success(null)
    }

    // Reports the exception with its stack trace on the handler's thread
    private fun postError(handler: Handler, result: Result, e: Exception) {
        // The trace is rendered on the calling thread and only the finished string is posted; the
        // error code is the class name, such as java.net.UnknownHostException.
        StringWriter().let { stringWriter ->
            PrintWriter(stringWriter).let { printWriter ->
                e.printStackTrace(printWriter)
                handler.post {
                    result.error(e::class.java.name, e.message, stringWriter.toString())
                }
            }
        }
    }

    private fun sendRequest(call: MethodCall, result: Result) {
        // Created up front so every answer, from any thread, is delivered on the main thread.
        val handler = Handler(Looper.getMainLooper())
        try {
            // A missing url or method throws here and, like an invalid URL, is reported through
            // the outer catch.
            val url = call.argument<String>("url")!!
            val method = call.argument<String>("method")!!
            val headers = call.argument<Map<String, String>>("headers")
            val body = call.argument<String>("body")
            // For example, a POST with a null body is rejected by the builder because OkHttp
            // requires a body for that method, and the outer catch reports it.
            val requestBuilder = Request.Builder().apply {
                url(url)
                if (!headers.isNullOrEmpty()) {
                    headers(headers.toHeaders())
                }
                // Only methods for which permitsRequestBody returns true get a body; a null body stays null.
                method(method, if (HttpMethod.permitsRequestBody(method)) body?.toRequestBody(jsonMediaType) else null)
            }

            client.newCall(requestBuilder.build()).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.use {
                            // toMultimap gives lowercased names, and only the first value of a
                            // repeated header is kept, so two Set-Cookie lines yield one entry.
                            val headerMap = response.headers.toMultimap().mapValues { it.value.first() }
                            // The body is read in full before use closes the response; a read
                            // failure reaches the catch below instead of success.
                            val bytes = response.body?.bytes()
                            handler.post {
                                result.success(
                                    hashMapOf(
                                        "statusCode" to response.code,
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

                override fun onFailure(call: Call, e: IOException) {
                    postError(handler, result, e)
                }
            })

        } catch (e: Exception) {
            postError(handler, result, e)
        }

    }
}

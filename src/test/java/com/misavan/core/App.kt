/*
 * Test harness that starts MainActivity through Robolectric and plays the Dart side of the
 * engine's messenger. The fake Dart side is installed on the engine before setup runs, so native
 * calls made while the activity is created are recorded too. call hands a Dart call to the native
 * handler on that channel. It then drains the main looper, so the returned Reply holds whatever
 * the handler has answered by then.
 */
package com.misavan.core

import android.content.Intent
import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * MainActivity launched as Android launches it, with the stand-in engine's messenger playing Dart:
 * [heard] records each native invokeMethod, [answers] gives Dart's answer by method name.
 */
class App(intent: Intent? = null) {
    val heard = mutableListOf<Pair<String, Any?>>()
    val answers = mutableMapOf<String, (MethodChannel.Result) -> Unit>()
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java, intent)
    val activity: MainActivity get() = controller.get()

    init {
        // Reading activity.flutterEngine before setup makes the engine early. A method with no
        // entry in answers gets notImplemented when a result was passed. A method that has an
        // answer must come with a result, or the !! throws.
        activity.flutterEngine.dartExecutor.binaryMessenger.setDartSide { _, method, arguments, result ->
            heard += method to arguments
            answers[method]?.invoke(result!!) ?: result?.notImplemented()
        }
        controller.setup()
    }

    /**
     * callFromDart runs the native handler synchronously. The idle afterwards lets work that the
     * handler posted to the main looper finish before the caller reads the Reply.
     */
    fun call(channel: String, method: String, arguments: Any? = null): Reply = Reply().also {
        activity.flutterEngine.dartExecutor.binaryMessenger.callFromDart(channel, method, arguments, it)
        idle()
    }
}

/** What Dart receives for one call. */
class Reply : MethodChannel.Result {
    var answered = false
    var value: Any? = null
    var error: String? = null
    var details: Any? = null
    var notImplemented = false

    override fun success(result: Any?) {
        answered = true
        value = result
    }

    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
        answered = true
        error = errorCode
        details = errorDetails
    }

    override fun notImplemented() {
        answered = true
        notImplemented = true
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

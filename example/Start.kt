// The start: launches MainActivity under Robolectric as Android does, with the stand-in Flutter engine,
// and plays the Dart side from a calls file, a line at a time (README). Run with ./start FILE; it is
// not part of the test suite.
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import ch.abacus.docscan.capture.CameraActivity
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.misavan.core.MainActivity
import com.misavan.core.R
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast
import partner.PartnerProvider
import java.io.File

/**
 * Plays the calls file one line at a time as commands against a MainActivity, then prints what
 * each line caused. play parses a line and dispatches it. launch builds the activity and gives it
 * a Dart side that logs each native call into heard and answers from dartAnswers. call acts as
 * Dart calling a native channel and records the outcome in replies. After every line, report
 * prints and empties both lists, then lists started activities and the newest toast, running
 * CameraActivity so that its result reaches MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Method name to the value Dart returns with success. The key is the method alone, whatever
     * the channel, and a later dart line overwrites it. A key holding null still answers
     * success(null).
     */
    private val dartAnswers = mutableMapOf<String, Any?>()
    private val replies = mutableListOf<String>()
    private val heard = mutableListOf<String>()
    /**
     * Null until a start line or the first command that needs the activity. A later start line
     * replaces it.
     */
    private var main: ActivityController<MainActivity>? = null
    /**
     * Toasts already printed. ShadowToast's count only grows, so only the latest text shows when
     * one line raises two toasts.
     */
    private var toasts = 0
    private lateinit var partner: PartnerProvider

    @Test
    fun run() {
        // What Android does at app start: ML Kit's init provider and the partner app's providers
        MlKitContext.initializeIfNeeded(app)
        val partnerId = app.getString(R.string.partner_app_id)
        // The same provider instance is registered under both authorities, so both share one
        // store. Its query picks the column by the authority's suffix.
        partner = Robolectric.buildContentProvider(PartnerProvider::class.java).create("$partnerId.userprovider").get()
        ShadowContentResolver.registerProviderInternal("$partnerId.shared_data_provider", partner)

        // Reads the file named by the system property calls, or example/calls.txt when that is not
        // set.
        for (raw in File(System.getProperty("calls", "example/calls.txt")).readLines()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            // A bad line, such as one missing a word or holding invalid JSON, is printed. The run
            // goes on, and report still runs for that line.
            try {
                play(line)
            } catch (e: Exception) {
                println("bad line: $e")
            }
            report()
        }
    }

    private fun play(line: String) {
        // Splits into at most four pieces, so the fourth keeps its spaces. For example, call ch m
        // {"a": 1} gives words[3] = {"a": 1}.
        val words = line.split(Regex("\\s+"), 4)
        // Null when the word is absent.
        fun json(index: Int) = words.getOrNull(index)?.let { plain(JSONTokener(it).nextValue()) }
        // What follows the command and its first word, for values that hold spaces
        val rest = line.split(Regex("\\s+"), 3).getOrNull(2)
        // For grant CAMERA the permission is android.permission.CAMERA, while a name holding a dot
        // is taken as it is. start builds an intent only when both action and data are given.
        // result takes two integers and optional JSON extras, each stored as a string.
        when (words[0]) {
            "start" -> launch(if (words.size > 2) Intent(words[1], Uri.parse(words[2])) else null)
            "dart" -> dartAnswers[words[1]] = plain(JSONTokener(rest).nextValue())
            "partner" -> partner.put(words[1], rest)
            "grant" -> shadowOf(app).grantPermissions(
                if ('.' in words[1]) words[1] else "android.permission.${words[1]}")
            "call" -> call(words[1], words[2], json(3))
            "intent" -> activity().newIntent(Intent(words[1], Uri.parse(words[2])))
            "result" -> shadowOf(activity().get()).callOnActivityResult(words[1].toInt(), words[2].toInt(),
                (json(3) as Map<*, *>?)?.let { extras -> Intent().putExtras(bundle(extras)) })
            "pause" -> activity().pause()
            "resume" -> activity().resume()
            else -> println("bad line: unknown command ${words[0]}")
        }
    }

    private fun launch(intent: Intent?): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        // Installed before setup, so calls that native code makes while the activity is created
        // are heard too.
        controller.get().flutterEngine.dartExecutor.binaryMessenger.setDartSide { channel, method, arguments, result ->
            heard += "dart <- $channel $method ${show(arguments)}"
            // Result is null for invokeMethod without a callback, and then nothing is answered.
            if (result != null) {
                if (method in dartAnswers) result.success(dartAnswers[method]) else result.notImplemented()
            }
        }
        // Stored before setup, so if setup throws, later lines reuse this controller instead of
        // launching again.
        main = controller
        return controller.setup()
    }

    private fun activity() = main ?: launch(null)

    private fun call(channel: String, method: String, arguments: Any?) {
        var replied = false
        val result = object : MethodChannel.Result {
            // Each reply adds a line, so a handler answering twice prints twice.
            fun reply(text: String) {
                replied = true
                replies += "$channel $method -> $text"
            }

            override fun success(result: Any?) = reply("success ${show(result)}")
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) =
                reply("error $errorCode $errorMessage")

            override fun notImplemented() = reply("notImplemented")
        }
        // A channel with no handler answers notImplemented at once.
        activity().get().flutterEngine.dartExecutor.binaryMessenger.callFromDart(channel, method, arguments, result)
        // Replies may come later from other threads through the main looper: a bounded wait
        val until = System.currentTimeMillis() + 5000
        // At about 20 ms a round, the wait runs roughly 250 rounds before giving up.
        while (!replied && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A reply arriving after the timeout is still added and printed by a later flush.
        if (!replied) replies += "$channel $method -> no reply"
    }

    // Prints what the line caused: native calls to Dart, started activities, toasts
    private fun report() {
        // Runs the work the line posted before anything is printed.
        shadowOf(Looper.getMainLooper()).idle()
        flush()
        while (true) {
            // Each started intent is taken off the queue, so it is printed once. The loop ends
            // when none are left.
            val intent = shadowOf(app).nextStartedActivity ?: break
            println("started ${intent.component?.className ?: intent.action} ${intent.dataString} ${show(intent.extras)}")
            if (intent.component?.className == CameraActivity::class.java.name) openCamera(intent)
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("toast ${ShadowToast.getTextOfLatestToast()}")
        }
        // Replies to a call that a closed camera answered
        flush()
    }

    private fun flush() {
        (replies + heard).forEach(::println)
        replies.clear()
        heard.clear()
    }

    // The app's own screen, launched as Android would; the permission dialog answers from the grants
    private fun openCamera(intent: Intent) {
        val camera = Robolectric.buildActivity(CameraActivity::class.java, intent).setup()
        val request = shadowOf(camera.get()).lastRequestedPermission
        if (request != null) {
            // Builds the grant results from the app's own grants. Without a grant CAMERA line,
            // CameraActivity hears that camera access was denied.
            camera.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) {
                    app.checkSelfPermission(request.requestedPermissions[it])
                })
        }
        // Lets work posted by the permission answer run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (camera.get().isFinishing) {
            val finished = shadowOf(camera.get())
            // Delivers the camera's result code and intent to MainActivity's onActivityResult for
            // the request that started it. Any replies this causes are printed by report's second
            // flush.
            shadowOf(activity().get()).receiveResult(intent, finished.resultCode, finished.resultIntent)
            camera.pause().stop().destroy()
        }
    }

    /**
     * Stores every value as a string through toString, and null stays null. For example, {"n": 1}
     * gives "1".
     */
    private fun bundle(map: Map<*, *>) = Bundle().apply {
        map.forEach { (key, value) -> putString(key.toString(), value?.toString()) }
    }

    /**
     * Recursively turns org.json values into Kotlin maps and lists, with JSONObject.NULL becoming
     * null. For example, [1, {"a": null}] gives listOf(1, mapOf("a" to null)).
     */
    private fun plain(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        else -> value
    }

    /**
     * Renders values in a JSON-like form: strings are quoted, byte arrays are read as text after
     * "bytes ", and a Bundle is shown through its keys. For example, mapOf("a" to listOf(1, "b"))
     * gives {"a": [1, "b"]}.
     */
    private fun show(value: Any?): String = when (value) {
        null -> "null"
        is String -> JSONObject.quote(value)
        is ByteArray -> "bytes " + JSONObject.quote(String(value))
        is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { "${show(it.key)}: ${show(it.value)}" }
        is List<*> -> value.joinToString(", ", "[", "]") { show(it) }
        is Array<*> -> show(value.toList())
        is Bundle -> show(value.keySet().associateWith { @Suppress("DEPRECATION") value.get(it) })
        else -> value.toString()
    }
}

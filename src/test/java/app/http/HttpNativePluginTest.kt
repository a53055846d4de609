/*
 * Runs the HTTP plug-in against a com.sun HttpServer on a free loopback port. The handler records
 * the method, the X-Token header and the body, then answers 201 with two X-Reply values and the
 * body "pong". send() calls "send" on "http_native_client" and waits up to ten seconds, because
 * the answer arrives from another thread. The tests check the reply map (statusCode, lower-cased
 * headers, bodyBytes), error codes named by exception class, and that after close every send
 * fails.
 */
package app.http

import com.misavan.core.App
import com.misavan.core.Reply
import com.misavan.core.idle
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpNativePluginTest {
    private val app = App()
    /**
     * The handler appends on the server's thread while the test reads, so a copy-on-write list is
     * used.
     */
    private val seen = CopyOnWriteArrayList<String>()
    /**
     * Port 0 lets the system pick a free port; url reads it back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            seen += listOf(ex.requestMethod, ex.requestHeaders.getFirst("X-Token"), ex.requestBody.readBytes().decodeToString())
            ex.responseHeaders.add("X-Reply", "a")
            ex.responseHeaders.add("X-Reply", "b")
            // A length of 0 makes HttpServer send the body chunked, with no declared length.
            ex.sendResponseHeaders(201, 0)
            // A HEAD answer carries no body, so nothing is written; use closes the stream, which
            // ends the exchange.
            ex.responseBody.use { if (ex.requestMethod != "HEAD") it.write("pong".toByteArray()) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/x"

    @After
    fun stop() = server.stop(0)

    private fun send(args: Map<String, Any?>): Reply {
        val reply = app.call("http_native_client", "send", args)
        val end = System.currentTimeMillis() + 10_000
        // Sleeps and idles the main looper in turn, so an answer posted there gets delivered; the
        // assertion fails if none came within 10 s.
        while (!reply.answered && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
        assertTrue(reply.answered)
        return reply
    }

    @Test
    fun sendPassesRequestAndAnswersResponse() {
        val reply = send(mapOf("url" to url, "method" to "PUT", "headers" to mapOf("X-Token" to "t1"), "body" to "{\"a\":1}"))
        val value = reply.value as Map<*, *>
        assertEquals(201, value["statusCode"])
        // Only "a", the first of the two X-Reply values, under the lower-cased name.
        assertEquals("a", (value["headers"] as Map<*, *>)["x-reply"])
        assertEquals("pong", (value["bodyBytes"] as ByteArray).decodeToString())
        assertEquals(listOf("PUT", "t1", "{\"a\":1}"), seen)
    }

    @Test
    fun headIsSentAsHead() {
        assertEquals(201, (send(mapOf("url" to url, "method" to "HEAD")).value as Map<*, *>)["statusCode"])
        assertEquals("HEAD", seen[0])
    }

    @Test
    fun missingUrlIsAnErrorNamedByItsException() {
        val reply = send(mapOf("method" to "GET"))
        // The error code is the exception's class name, and details hold its stack trace text.
        assertEquals("java.lang.NullPointerException", reply.error)
        assertTrue((reply.details as String).contains("at app.http.HttpNativePlugin"))
    }

    @Test
    fun refusedConnectionIsAnError() {
        // The port is bound, then released when use closes the socket, so nothing is listening
        // when the request is sent.
        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        assertTrue(send(mapOf("url" to "http://127.0.0.1:$port/", "method" to "GET")).error!!.endsWith("Exception"))
    }

    @Test
    fun closeShutsTheClient() {
        val reply = app.call("http_native_client", "close")
        assertTrue(reply.answered && reply.error == null && !reply.notImplemented)
        // Once closed, a send answers with an error code of java.io.InterruptedIOException.
        assertEquals("java.io.InterruptedIOException", send(mapOf("url" to url, "method" to "GET")).error)
    }
}

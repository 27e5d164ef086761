/*
 * Tests VelteTroNetworkModule against a local MockWebServer and Robolectric activities.
 * tapPayRequest sends authenticated JSON and resolves even on a 402, and it rejects unsupported
 * methods and unreachable servers. The activity calls reject when no activity is resumed and act
 * on one when it is.
 */
package com.veltetro

import com.facebook.react.bridge.ReadableMap
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VelteTroNetworkModuleTest {
  /**
   * Bound to loopback on a port the OS picks, so base carries the real port.
   */
  private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
  private val base = "http://127.0.0.1:${server.port}/"
  private val context = hostContext()
  private val module = networkModule(context)

  @After fun stop() = server.shutdown()

  /**
   * The token and body are padded with spaces and the method is passed as given; the assertions
   * show tok trimmed, a blank body sent as {} and post sent as POST.
   */
  private fun tapPay(method: String) =
    Settled().apply { module.tapPayRequest(base, " tok ", method, "v1/pay", " ", promise) }.await()

  @Test
  fun tapPayPostsJsonAndResolvesEveryHttpStatus() {
    server.enqueue(MockResponse().setResponseCode(402).setBody("""{"error":"declined"}"""))
    val settled = tapPay("post")
    val sent = server.takeRequest()
    assertEquals("POST /v1/pay", "${sent.method} ${sent.path}")
    assertEquals("Bearer tok", sent.getHeader("Authorization"))
    assertTrue(sent.getHeader("Content-Type")!!.startsWith("application/json"))
    assertEquals("{}", sent.body.readUtf8())
    val reply = settled.args[0] as ReadableMap
    assertEquals("resolve", settled.how)
    assertEquals(402, reply.getInt("status"))
    assertEquals("""{"error":"declined"}""", reply.getString("body"))
  }

  @Test
  fun tapPayRejectsOtherMethodsAndNetworkFailures() {
    assertEquals(listOf("reject", "E_METHOD"), tapPay("PUT").let { listOf(it.how, it.args[0]) })
    // The unsupported method is rejected before any request goes out.
    assertEquals(0, server.requestCount)
    // With the server down the next request cannot connect, which the module reports as E_NETWORK.
    server.shutdown()
    assertEquals(listOf("reject", "E_NETWORK"), tapPay("GET").let { listOf(it.how, it.args[0]) })
  }

  @Test
  fun activityCallsRejectWithoutAnActivity() {
    val finish = Settled().apply { module.finishApp(promise) }.await()
    val move = Settled().apply { module.moveTaskToBack(promise) }.await()
    assertEquals(listOf("E_NO_ACTIVITY", "E_NO_ACTIVITY"), listOf(finish.args[0], move.args[0]))
  }

  @Test
  fun finishAppFinishesAndMoveTaskToBackResolves() {
    val activity = resumedActivity(context)
    assertEquals("resolve", Settled().apply { module.finishApp(promise) }.await().how)
    assertTrue(activity.isFinishing)
    assertEquals("resolve", Settled().apply { module.moveTaskToBack(promise) }.await().how)
  }
}

/*
 * Runs the job named by -Dcall and prints its outcome. kernelCheck drives StringDecoder through a
 * Chain with no host. tapPay, finishApp and moveTaskToBack call the network module on a host
 * context with a resumed activity, then wait for its promise.
 */
package com.veltetro

import com.facebook.react.bridge.ReadableMap
import com.s.text.StringDecoder
import com.sdk.flow.Chain
import com.sdk.kernel.DeviceInfo
import com.sdk.kernel.KernelState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in its host and runs one job, as the JS side or the SDK would: see README.md.
 * Only the start command runs it (-Dtest=RunApp -Dcall=…).
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
  /**
   * Stops the run with a message naming the missing property; body is read directly instead, so it
   * may be absent.
   */
  private fun arg(name: String) = System.getProperty(name) ?: error("-D$name is missing")

  @Test
  fun run() {
    val call = arg("call")
    if (call == "kernelCheck") {
      val chain = Chain(StringDecoder())
      chain.proceed(KernelState(arg("expected"), DeviceInfo(arg("device"))))
      println(if (chain.failed) "kernel check: chain failed" else "kernel check: chain proceeded")
      return
    }
    val context = hostContext()
    // Resumed first so that finishApp and moveTaskToBack have an activity to act on.
    val activity = resumedActivity(context)
    val module = networkModule(context)
    val settled = Settled()
    when (call) {
      "tapPay" ->
        module.tapPayRequest(
          arg("base"), arg("token"), arg("method"), arg("path"), System.getProperty("body"), settled.promise)
      "finishApp" -> module.finishApp(settled.promise)
      "moveTaskToBack" -> module.moveTaskToBack(settled.promise)
      else -> error("unknown -Dcall=$call")
    }
    settled.await()
    val value = settled.args.firstOrNull()
    println(
      when {
        // A resolve with a map prints its status and body, any other resolve prints only the call,
        // and a reject prints its first two arguments.
        settled.how == "resolve" && value is ReadableMap ->
          "$call resolved: status ${value.getInt("status")}, body ${value.getString("body")}"
        settled.how == "resolve" -> "$call resolved"
        else -> "$call rejected: ${settled.args[0]} ${settled.args[1]}"
      })
    if (call != "tapPay") println("activity finishing: ${activity.isFinishing}")
  }
}

@file:Suppress("DEPRECATION") // BridgeReactContext is the host's context in React Native 0.83.

package com.veltetro

import android.app.Activity
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The host's context on the booted application, as React Native builds it. */
fun hostContext() = BridgeReactContext(RuntimeEnvironment.getApplication())

/** The module named "VelteTroNetwork", taken from this app's package as React Native takes it. */
fun networkModule(context: BridgeReactContext) =
  VelteTroNetworkPackage().createNativeModules(context).single { it.name == "VelteTroNetwork" }
    as VelteTroNetworkModule

/** A Robolectric activity, resumed on the host's context. */
fun resumedActivity(context: ReactContext): Activity =
  Robolectric.buildActivity(Activity::class.java).setup().get().also { context.onHostResume(it) }

/** A Promise that records how it settled: "resolve" or "reject", with the arguments it got. */
class Settled {
  private val done = CountDownLatch(1)
  @Volatile var how = ""
  @Volatile var args = listOf<Any?>()
  val promise =
    Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, m, a ->
      how = m.name
      args = a.orEmpty().toList()
      done.countDown()
      null
    } as Promise

  fun await() = apply { check(done.await(60, TimeUnit.SECONDS)) { "the promise never settled" } }
}

/*
 * Checks that Robolectric boots the app as MainApplication and that the package yields exactly one
 * module, named "VelteTroNetwork".
 */
package com.veltetro

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
  @Test
  fun bootsMainApplicationWithTheNetworkModule() {
    assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
    // createNativeModules is deprecated, yet it is how the host gathers modules.
    @Suppress("DEPRECATION")
    val modules = VelteTroNetworkPackage().createNativeModules(hostContext())
    assertEquals(listOf("VelteTroNetwork"), modules.map { it.name })
  }
}

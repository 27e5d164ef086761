/*
 * Runs StringDecoder as the only step of a Chain and checks that it passes the KernelState on when
 * the expected and device kernel ids match, and fails the chain when they differ.
 */
package com.s.text

import com.sdk.flow.Chain
import com.sdk.kernel.DeviceInfo
import com.sdk.kernel.KernelState
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringDecoderTest {
  /**
   * With one step, passedOn is set only if StringDecoder calls proceed again.
   */
  private fun check(expected: String, device: String) =
    KernelState(expected, DeviceInfo(device)).let { it to Chain(StringDecoder()).apply { proceed(it) } }

  @Test
  fun equalKernelIdsProceedWithTheSameState() {
    val (state, chain) = check("5.15.0-android", "5.15.0-android")
    assertFalse(chain.failed)
    assertSame(state, chain.passedOn)
  }

  @Test
  fun differentKernelIdsFailTheChain() {
    assertTrue(check("5.15.0-android", "4.19.0-rooted").second.failed)
  }
}

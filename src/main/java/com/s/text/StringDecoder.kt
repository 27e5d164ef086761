/*
 * Checks a device kernel id as a flow step: apply builds a two-char comparison string with decode,
 * and lets the chain continue unless both the expected-id test and the device-id test fail. decode
 * takes the input two chars at a time and runs 16 rounds over each pair. In each round both halves
 * are rewritten by a four-Int method that is resolved reflectively through MethodCache. A second
 * resolved method is given the Cursor after each pair. The companion counters are shared by all
 * instances and are rewritten on every call, but none of them feeds the decoded text or the check
 * result.
 */
package com.s.text

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.sdk.flow.Chain
import com.sdk.flow.Step
import com.sdk.kernel.KernelState
import com.sdk.reflect.MethodCache
import com.sdk.util.Cursor
import java.lang.reflect.Method

/**
 * All mutable state lives in the companion object, so every instance shares the counters and key
 * chars.
 */
class StringDecoder : Step {
    // Decodes an obfuscated string two chars at a time; each round runs through reflectively resolved methods.
    private fun decode(encoded: String, length: Int, result: Array<Any?>) {
        val entryCounter = counterA + 87
        // counterA is never assigned, so with its initial 0 this always sets counterB to 87.
        counterB = entryCounter % 128
        val charArray = encoded.toCharArray()
        // Pairs are read at position and position + 1, so the input needs an even length; an odd
        // one makes the read at position + 1 throw ArrayIndexOutOfBoundsException.
        val cursor = Cursor()
        val output = CharArray(charArray.size)
        cursor.position = 0
        val pair = CharArray(2)
        while (cursor.position < charArray.size) {
            pair[0] = charArray[cursor.position]
            pair[1] = charArray[cursor.position + 1]
            // This drops by 40503 each round as an Int, so it goes negative: 58224, then 17721,
            // then -22782.
            var roundValue = 58224
            for (round in 0 until 16) {
                val roundCounter = counterA + 69
                counterB = roundCounter % 128
                val high = pair[1]
                val low = pair[0]
                val mixed =
                    (low.code + roundValue) xor ((low.code shl 4) + (keyMaskC.code.toLong() xor 0x15E9DA1A390C1138L).toInt().toChar().code)
                val shifted = low.code ushr 5
                val mask = keyMaskD
                val newHigh = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = mask.code
                    args[2] = shifted
                    args[1] = mixed
                    args[0] = high.code
                    // Both half-updates use the same cache key and resolve a static method taking
                    // four Ints and returning a Char; on a miss, the resolve arguments are derived
                    // from platform queries.
                    var method = MethodCache.lookup(22043392)
                    if (method == null) {
                        val first = 26 - KeyEvent.normalizeMetaState(0)
                        val second = KeyEvent.keyCodeFromString("") + 34610
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = MethodCache.resolve(
                            first,
                            second,
                            (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                            843088355,
                            false,
                            "k",
                            arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java),
                        )
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (th: Throwable) {
                    // This unwraps the reflective wrapper so the callee's own exception
                    // propagates, and falls back to th when there is no cause.
                    throw th.cause ?: th
                }
                // The high half is replaced before mixed2 is computed, so the low half's update
                // depends on this round's new high value; swapping the order changes every output.
                pair[1] = newHigh
                val other = pair[0]
                val mixed2 =
                    (newHigh.code + roundValue) xor ((newHigh.code shl 4) + (keyMaskB.code.toLong() xor 0x15E9DA1A390C1138L).toInt().toChar().code)
                val shifted2 = newHigh.code ushr 5
                val mask2 = keyMaskA
                val newLow = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = mask2.code
                    args[2] = shifted2
                    args[1] = mixed2
                    args[0] = other.code
                    var method = MethodCache.lookup(22043392)
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = MethodCache.resolve(
                            27 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 34609,
                            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                            843088355,
                            false,
                            "k",
                            arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java),
                        )
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
                pair[0] = newLow
                roundValue -= 40503
                val endCounter = counterA + 71
                counterB = endCounter % 128
            }
            // Output chars land at the same indices they were read from, so output is as long as
            // the input.
            output[cursor.position] = pair[0]
            output[cursor.position + 1] = pair[1]
            // The loop ends only if this call moves cursor.position forward, since nothing else in
            // decode changes it.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cursor
                args[0] = cursor
                var method = MethodCache.lookup(2074347)
                if (method == null) {
                    method = MethodCache.resolve(
                        21 - View.MeasureSpec.getSize(0),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 57885,
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                        856652808,
                        false,
                        "n",
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    )
                }
                (method as Method).invoke(null, *args)
            } catch (th: Throwable) {
                throw th.cause ?: th
            }
        }
        // Only the first length chars are kept in the result.
        result[0] = String(output, 0, length)
    }

    companion object {
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var keyMaskA: Char = '\u7c17'
        private var keyMaskB: Char = '\ub517'
        private var keyMaskC: Char = '\uafd4'
        private var keyMaskD: Char = '\ua02c'
        private var stateSeed: Int = 1
        private var stateTemp: Int = 0
    }

    // Fails the chain when the expected kernel id, unless it equals a built-in value, differs from the device's.
    override fun apply(chain: Chain, extra: Any?) {
        val entryState = stateSeed + 75
        stateTemp = entryState % 128
        val state = extra as KernelState
        val expectedId = state.expectedKernelId()
        // MeasureSpec.getSize(0) takes the size bits of 0, which are 0, so length is 2, the exact
        // length of the input below.
        val length = View.MeasureSpec.getSize(0) + 2
        val decoded = arrayOfNulls<Any>(1)
        decode("\ud87c\u700a", length, decoded)
        // Kotlin's != calls equals, so this compares contents, not references.
        if (expectedId != (decoded[0] as String).intern()) {
            val checkState = stateTemp + 5
            stateSeed = checkState % 128
            if (state.deviceInfo.kernelId != state.expectedKernelId()) {
                chain.fail()
                return
            }
        }
        // The same KernelState is passed on unchanged.
        chain.proceed(state)
    }
}

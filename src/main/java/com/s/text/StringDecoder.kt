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

class StringDecoder : Step {
    // Decodes an obfuscated string two chars at a time; each round runs through reflectively resolved methods.
    private fun decode(s: String, i: Int, os: Array<Any?>) {
        val readInt = counterA + 87
        counterB = readInt % 128
        val charArray = s.toCharArray()
        val cursor = Cursor()
        val cArr = CharArray(charArray.size)
        cursor.position = 0
        val cArr2 = CharArray(2)
        // Input is consumed in pairs, so it must have an even length. Each pair runs 16 rounds and
        // is written back at the same two positions.
        while (cursor.position < charArray.size) {
            cArr2[0] = charArray[cursor.position]
            cArr2[1] = charArray[cursor.position + 1]
            // The round value starts at 58224 and drops by 40503 each round, using Int arithmetic.
            var i2 = 58224
            for (i3 in 0 until 16) {
                val roundCounter = counterA + 69
                counterB = roundCounter % 128
                val high = cArr2[1]
                val low = cArr2[0]
                // Each half-round combines one char with the round value, the char shifted left by
                // 4 and a key mask. The resolved method then returns the other char's replacement.
                val mixed =
                    (low.code + i2) xor ((low.code shl 4) + (keyMaskC.code.toLong() xor 0x15E9DA1A390C1138L).toInt().toChar().code)
                val shifted = low.code ushr 5
                val mask = keyMaskD
                val charValue = try {
                    val os2 = arrayOfNulls<Any>(4)
                    os2[3] = mask.code
                    os2[2] = shifted
                    os2[1] = mixed
                    os2[0] = high.code
                    // A cache lookup by id is tried first. On a miss the method is resolved with a
                    // four-int signature.
                    var readObject = MethodCache.lookup(22043392)
                    if (readObject == null) {
                        val first = 26 - KeyEvent.normalizeMetaState(0)
                        val second = KeyEvent.keyCodeFromString("") + 34610
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        readObject = MethodCache.resolve(
                            first,
                            second,
                            (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                            843088355,
                            false,
                            "k",
                            arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java),
                        )
                    }
                    (readObject as Method).invoke(null, *os2) as Char
                } catch (th: Throwable) {
                    // Reflection wraps thrown exceptions, so the cause is rethrown in order to
                    // surface the method's own error.
                    throw th.cause ?: th
                }
                cArr2[1] = charValue
                val other = cArr2[0]
                val mixed2 =
                    (charValue.code + i2) xor ((charValue.code shl 4) + (keyMaskB.code.toLong() xor 0x15E9DA1A390C1138L).toInt().toChar().code)
                val shifted2 = charValue.code ushr 5
                val mask2 = keyMaskA
                val charValue1 = try {
                    val os2 = arrayOfNulls<Any>(4)
                    os2[3] = mask2.code
                    os2[2] = shifted2
                    os2[1] = mixed2
                    os2[0] = other.code
                    var readObject = MethodCache.lookup(22043392)
                    if (readObject == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        readObject = MethodCache.resolve(
                            27 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 34609,
                            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                            843088355,
                            false,
                            "k",
                            arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java),
                        )
                    }
                    (readObject as Method).invoke(null, *os2) as Char
                } catch (th2: Throwable) {
                    throw th2.cause ?: th2
                }
                cArr2[0] = charValue1
                i2 -= 40503
                val endCounter = counterA + 71
                counterB = endCounter % 128
            }
            cArr[cursor.position] = cArr2[0]
            cArr[cursor.position + 1] = cArr2[1]
            // This call receives the cursor twice, and the loop never advances position itself. It
            // therefore relies on this call to move past each pair.
            try {
                val os2 = arrayOfNulls<Any>(2)
                os2[1] = cursor
                os2[0] = cursor
                var readObject = MethodCache.lookup(2074347)
                if (readObject == null) {
                    readObject = MethodCache.resolve(
                        21 - View.MeasureSpec.getSize(0),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 57885,
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                        856652808,
                        false,
                        "n",
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    )
                }
                (readObject as Method).invoke(null, *os2)
            } catch (th: Throwable) {
                throw th.cause ?: th
            }
        }
        // Only the first i chars are kept in the result.
        os[0] = String(cArr, 0, i)
    }

    companion object {
        /**
         * These fields live in the companion, so every instance and thread shares them.
         */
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
        val i = stateSeed + 75
        stateTemp = i % 128
        // extra must be a KernelState; any other type throws ClassCastException here.
        val anyObj = extra as KernelState
        val stringField = anyObj.expectedKernelId()
        // MeasureSpec.getSize(0) is 0, so two chars are decoded.
        val length = View.MeasureSpec.getSize(0) + 2
        val decoded = arrayOfNulls<Any>(1)
        decode("\ud87c\u700a", length, decoded)
        // Kotlin's != compares content, so intern() does not change this result. Expected ids
        // equal to the decoded value skip the device check.
        if (stringField != (decoded[0] as String).intern()) {
            val i3 = stateTemp + 5
            stateSeed = i3 % 128
            // In every other case the chain fails when the device's kernel id differs from the
            // expected one.
            if (anyObj.deviceInfo.kernelId != anyObj.expectedKernelId()) {
                chain.fail()
                return
            }
        }
        // The same state object is passed on unchanged to the next step.
        chain.proceed(anyObj)
    }
}

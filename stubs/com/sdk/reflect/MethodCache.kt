// Stand-in for the device-check SDK's method cache, which no registry serves. It caches nothing,
// and resolve returns its own static method of the given name and parameter types. Those methods
// hide a string from the reader, so nothing here decodes it: k hands back the char of its first
// argument unchanged, and n moves the cursor past the pair.
package com.sdk.reflect

import com.sdk.util.Cursor
import java.lang.reflect.Method

object MethodCache {
  fun lookup(id: Int): Any? = null

  fun resolve(
    first: Int,
    second: Int,
    third: Char,
    key: Int,
    flag: Boolean,
    name: String,
    parameterTypes: Array<Class<*>>,
  ): Method = MethodCache::class.java.getMethod(name, *parameterTypes)

  @JvmStatic
  fun k(c: Int, mixed: Int, shifted: Int, mask: Int): Char = c.toChar()

  @JvmStatic
  fun n(cursor: Any, other: Any) {
    (cursor as Cursor).position += 2
  }
}

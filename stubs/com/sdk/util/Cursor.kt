// Stand-in for the device-check SDK's cursor, which no registry serves.
package com.sdk.util

class Cursor {
  var position: Int = 0
}

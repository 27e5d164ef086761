// Stand-in for the device-check SDK's kernel state, which no registry serves: called members only.
package com.sdk.kernel

class DeviceInfo(val kernelId: String)

class KernelState(private val expected: String, val deviceInfo: DeviceInfo) {
  fun expectedKernelId(): String = expected
}

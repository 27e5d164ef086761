/*
 * Hands React Native one new VelteTroNetworkModule per call to createNativeModules, built on the
 * given context, and no view managers.
 */
package com.veltetro

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Registers the "VelteTroNetwork" module with React Native; it has no views. */
class VelteTroNetworkPackage : ReactPackage {
  /**
   * The tests find this module by the name "VelteTroNetwork", the name the host registers it
   * under.
   */
  @Deprecated("Part of ReactPackage's contract in React Native 0.83.")
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(VelteTroNetworkModule(reactContext))

  override fun createViewManagers(
    reactContext: ReactApplicationContext
  ): List<ViewManager<in Nothing, in Nothing>> = emptyList()
}

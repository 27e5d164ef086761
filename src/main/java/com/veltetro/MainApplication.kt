/*
 * Starts the app: it builds the React Native host on first use from the autolinked packages plus
 * the app's own network package. In onCreate it sets up the Stripe Terminal delegate before React
 * Native loads.
 */
package com.veltetro

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.stripeterminalreactnative.TerminalApplicationDelegate

class MainApplication : Application(), ReactApplication {

  /**
   * by lazy builds the host once, on first access, and reuses it afterwards.
   */
  override val reactHost: ReactHost by lazy {
    getDefaultReactHost(
      context = applicationContext,
      packageList = PackageList(this).packages.apply {
        // This appends the native module package to the autolinked list so JS can reach
        // VelteTroNetwork.
        add(VelteTroNetworkPackage())
      },
    )
  }

  override fun onCreate() {
    super.onCreate()
    // Set up Stripe Terminal before React Native loads
    TerminalApplicationDelegate.onCreate(this)
    loadReactNative(this)
  }
}

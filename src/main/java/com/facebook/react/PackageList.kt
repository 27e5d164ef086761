package com.facebook.react

import android.app.Application
import com.facebook.react.shell.MainReactPackage

/**
 * The autolinked packages. React Native's Gradle plugin generates this class into an app; with no
 * Gradle the project holds it.
 */
class PackageList(application: Application) {
  val packages: ArrayList<ReactPackage>
    get() = arrayListOf(MainReactPackage())
}

// Robolectric shadows that stand in for React Native's native core (JS engine, renderer and JNI
// libraries), which cannot load on the JVM. Registered in src/test/resources/robolectric.properties.
package com.veltetro.shadows

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.soloader.ExternalSoMapping
import com.facebook.soloader.SoLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** createMap gives React Native's pure-Java map in place of the JNI-backed one. */
@Implements(Arguments::class)
class ShadowArguments {
  companion object {
    @JvmStatic @Implementation fun createMap(): WritableMap = JavaOnlyMap()
  }
}

/** There is no APK to load native libraries from: init does nothing. */
@Implements(SoLoader::class)
class ShadowSoLoader {
  companion object {
    @JvmStatic @Implementation fun init(context: Context, externalSoMapping: ExternalSoMapping?) {}
  }
}

/** The New Architecture's native libraries cannot load: load does nothing. */
@Implements(DefaultNewArchitectureEntryPoint::class)
class ShadowDefaultNewArchitectureEntryPoint {
  companion object {
    @JvmStatic @Implementation fun load() {}
  }
}

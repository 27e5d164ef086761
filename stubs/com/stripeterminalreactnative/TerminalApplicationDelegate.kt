// Stand-in for Stripe Terminal's React Native SDK, a card-reader and billing SDK that is not
// rebuilt here: onCreate does nothing, so the application can start without a reader.
package com.stripeterminalreactnative

import android.app.Application

object TerminalApplicationDelegate {
  @JvmStatic
  fun onCreate(application: Application) {}
}

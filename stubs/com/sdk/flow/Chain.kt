// Stand-in for the device-check SDK's flow types, which no registry serves: called members only.
package com.sdk.flow

/** One step of a check chain: it calls proceed or fail on the chain. */
interface Step {
  fun apply(chain: Chain, extra: Any?)
}

/**
 * Runs its steps in order from the first proceed on, each handing on to the next; keeps whether
 * one failed and what the last one passed on.
 */
class Chain(private vararg val steps: Step) {
  private var next = 0
  var failed = false
    private set
  var passedOn: Any? = null
    private set

  fun proceed(extra: Any?) {
    if (next < steps.size) steps[next++].apply(this, extra) else passedOn = extra
  }

  fun fail() {
    failed = true
  }
}

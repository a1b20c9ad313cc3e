package com.vallenex.m11.client.sdk

/**
 * Calls the specified [fn] for the emitted event.
 * @see AbstractEE
 *
 * @constructor Creates an instance of event emitter.
 *
 * @param once Specifies whether the listener will be removed after first event.
 * @param fn The callback function that will be invoked for the event.
 */
open class EE(once: Boolean, val fn: (String, Any?, Any?) -> Unit) : AbstractEE(once) {

  /**
   * Exceptions thrown by fn propagate out of eval to its caller.
   */
  override suspend fun eval(event: Event) {
    fn(event.event, event.args, event.opts)
  }

}

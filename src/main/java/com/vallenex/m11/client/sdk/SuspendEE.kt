package com.vallenex.m11.client.sdk

import kotlinx.coroutines.CoroutineScope

/*
 *  SuspendEE defines an EventEmitter event listener class whose listener
 *  is a suspend function.
 */
internal open class SuspendEE(once: Boolean, override val scope: CoroutineScope, val fn: suspend (event: String, args: Any?, opts: Any?) -> Unit): AbstractEE(once) {
    /*
     *  Eval the ee by calling its listener.
     */
    override suspend fun eval(event: Event) = scope.run {
        // Running inside scope gives the listener that scope as receiver, while the event's fields
        // are passed as separate arguments.
        fn(event.event, event.args, event.opts)
    }
}

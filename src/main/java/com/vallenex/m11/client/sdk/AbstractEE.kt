/*
 * Subclasses handle an Event in a suspending eval; scope stays null unless overridden.
 */
package com.vallenex.m11.client.sdk

import kotlinx.coroutines.CoroutineScope

abstract class AbstractEE(val once: Boolean) {
    open val scope: CoroutineScope? = null

    abstract suspend fun eval(event: Event)
}

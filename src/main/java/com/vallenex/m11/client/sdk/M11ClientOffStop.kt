/*
 * Stops the given context's subscription for a single event name.
 */
package com.vallenex.m11.client.sdk

internal suspend fun stopOffSubscription(
    context: M11Context,
    event: String,
) {
    context.subscriptions.stop(event)
}

/*
 * Contract for events that can render themselves as string-keyed maps.
 */
package com.vallenex.m11.client.sdk.models

interface BaseExecutionEvent {
  fun toMap(): Map<String, Any?>
}

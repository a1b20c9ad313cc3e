/*
 * Suspending bound reference to M11Client.handleOnUnauthorized that forwards three arguments to
 * the receiver and returns its result.
 */
package com.vallenex.m11.client.sdk

import kotlin.jvm.internal.FunctionReferenceImpl

internal class M11ClientHandleOnUnauthorized(receiver: Any?) :
    FunctionReferenceImpl(
        4,
        receiver,
        M11Client::class.java,
        "handleOnUnauthorized",
        "handleOnUnauthorized(Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
        0
    ), suspend (String, Any?, Any?) -> Any? {
    override suspend fun invoke(p1: String, p2: Any?, p3: Any?): Any {
        // The cast throws ClassCastException if the receiver is not an M11Client.
        return (receiver as M11Client).handleOnUnauthorized(p1, p2, p3)
    }
}

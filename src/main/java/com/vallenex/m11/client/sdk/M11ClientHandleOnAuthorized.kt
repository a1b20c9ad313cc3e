/*
 * Suspending bound reference to M11Client.handleOnAuthorized, whose invoke casts the stored
 * receiver to M11Client, forwards the three arguments and returns the handler's result.
 */
package com.vallenex.m11.client.sdk

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 4 includes the continuation parameter.
 */
internal class M11ClientHandleOnAuthorized(receiver: Any?) :
    FunctionReferenceImpl(
        4,
        receiver,
        M11Client::class.java,
        "handleOnAuthorized",
        "handleOnAuthorized(Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
        0
    ), suspend (String, Any?, Any?) -> Any? {
    override suspend fun invoke(p1: String, p2: Any?, p3: Any?): Any {
        return (receiver as M11Client).handleOnAuthorized(p1, p2, p3)
    }
}

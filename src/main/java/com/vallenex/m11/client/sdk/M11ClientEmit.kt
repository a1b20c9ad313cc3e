/*
 * Bound reference object for M11Client.emit, whose invoke casts the stored receiver to M11Client
 * and forwards the three arguments unchanged.
 */
package com.vallenex.m11.client.sdk

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 3 matches emit's three parameters.
 */
internal class M11ClientEmit(receiver: Any?) :
    FunctionReferenceImpl(
        3,
        receiver,
        M11Client::class.java,
        "emit",
        "emit(Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)V",
        0
    ), Function3<String, Any?, Any?, Any?> {
    override fun invoke(p0: String, p1: Any?, p2: Any?) {
        (receiver as M11Client).emit(p0, p1, p2)
    }
}

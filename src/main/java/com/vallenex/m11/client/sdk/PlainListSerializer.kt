/*
 * Serializes and deserializes PlainList as a list whose elements go through PlainSerializer,
 * calling decoder.verify() before decoding. Its descriptor keeps its own serial name but takes
 * kind, elements, annotations and nullability from the descriptor of a list of AnyValueSurrogate.
 */
package com.vallenex.m11.client.sdk

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@ExperimentalSerializationApi
internal object PlainListSerializer: KSerializer<PlainList> {
    override fun serialize(encoder: Encoder, value: PlainList) { ListSerializer(PlainSerializer).serialize(encoder, value) }
    override fun deserialize(decoder: Decoder): PlainList { decoder.verify(); return ListSerializer(PlainSerializer).deserialize(decoder) }
    override val descriptor: SerialDescriptor = PlainListDescriptor

    /**
     * Implementing SerialDescriptor directly requires these opt-ins.
     */
    @OptIn(ExperimentalSerializationApi::class, SealedSerializationApi::class)
    private object PlainListDescriptor : SerialDescriptor {
        /**
         * Names the descriptor after PlainList instead of the delegate's list name, while the kind
         * stays the delegate's list kind.
         */
        override val serialName: String                             = "com.vallenex.m11.client.sdk.PlainList"
        override val annotations: List<Annotation>                  get() = delegate.annotations
        override fun getElementAnnotations(index: Int): List<Annotation> = delegate.getElementAnnotations(index)
        override fun getElementDescriptor(index: Int): SerialDescriptor = delegate.getElementDescriptor(index)
        override fun getElementIndex(name: String): Int             = delegate.getElementIndex(name)
        override fun getElementName(index: Int): String             = delegate.getElementName(index)
        override val elementsCount: Int                             get() = delegate.elementsCount
        override val kind: SerialKind                               get() = delegate.kind
        override fun isElementOptional(index: Int): Boolean         = delegate.isElementOptional(index)
        override val isInline: Boolean                              get() = delegate.isInline
        override val isNullable: Boolean                            get() = delegate.isNullable
        /**
         * Declared last yet read only from getters and functions, so it is initialized before any
         * of them run; a stored initializer above it would read it while still null.
         */
        private val delegate: SerialDescriptor                      = ListSerializer(AnyValueSurrogate.serializer()).descriptor
    }
}

/*
 * Serializes and deserializes PlainMap as a map from String keys to values handled by
 * PlainSerializer, calling decoder.verify() before decoding. Its descriptor keeps its own serial
 * name and takes kind, elements, annotations and nullability from the descriptor of a
 * String-to-AnyValueSurrogate map.
 */
package com.vallenex.m11.client.sdk

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@ExperimentalSerializationApi
internal object PlainMapSerializer: KSerializer<PlainMap> {
    override fun serialize(encoder: Encoder, value: PlainMap) { MapSerializer(String.serializer(), PlainSerializer).serialize(encoder, value) }
    override fun deserialize(decoder: Decoder): PlainMap { decoder.verify(); return MapSerializer(String.serializer(), PlainSerializer).deserialize(decoder) }
    override val descriptor: SerialDescriptor = PlainMapDescriptor

    /**
     * Implementing SerialDescriptor directly requires these opt-ins.
     */
    @OptIn(ExperimentalSerializationApi::class, SealedSerializationApi::class)
    private object PlainMapDescriptor : SerialDescriptor {
        /**
         * Names the descriptor after PlainMap instead of the delegate's map name, while the kind
         * stays the delegate's map kind.
         */
        override val serialName: String                             = "com.vallenex.m11.client.sdk.PlainMap"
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
        private val delegate: SerialDescriptor                      = MapSerializer(String.serializer(), AnyValueSurrogate.serializer()).descriptor
    }

}

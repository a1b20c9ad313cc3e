/*
 * Declares the optional request-splitting and result-merging functions that a normalization
 * supplies over string-keyed records. It also resolves a normalization name to its singleton
 * object.
 */
package com.vallenex.m11.client.sdk.providers.normalizations

import com.vallenex.m11.client.sdk.validate.DefinitionError

typealias Record = Map<String, Any?>
typealias NormalizationFunction = (Record, Record) -> Any
typealias DenormalizationFunction = (List<Any?>, Record, Record) -> Any

interface Normalization {
  val normalize: NormalizationFunction?
  val denormalize: DenormalizationFunction?

  companion object {
    // Two spellings map to RangeFromTimestamp. Any other name, including null, goes to the
    // definition error.
    fun get(name: Any?): Normalization = when (name) {
      "distinct" -> Distinct
      "chunk" -> Chunk
      "RangeFromTimestamp" -> RangeFromTimestamp
      "range-from-timestamp" -> RangeFromTimestamp
      "paging" -> Paging
      else -> DefinitionError.throwDefinition("Invalid normalization: \"$name\"", "normalization")
    }
  }
}

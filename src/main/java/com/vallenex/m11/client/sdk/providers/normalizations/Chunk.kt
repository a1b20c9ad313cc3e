/*
 * Splits one request into several copies, each holding one consecutive slice of "size" items from
 * the list field named by the "key" option. A field that is not a list leaves the request as a
 * single-element list. Only the splitting direction exists, because denormalize is null.
 */
package com.vallenex.m11.client.sdk.providers.normalizations

import com.vallenex.m11.client.sdk.Utils.toUInt
import com.vallenex.m11.client.sdk.validate.DefinitionError
import com.vallenex.m11.client.sdk.validate.ValidationError
import kotlin.math.floor
import kotlin.math.min

internal object Chunk : Normalization {
  private const val MAX_ALLOWED_CHUNKS = 20

  override val normalize: NormalizationFunction = ::normalize
  override val denormalize: DenormalizationFunction? = null

  private fun normalize(request: Record, normalizationOptions: Record): Any {
    val key = normalizationOptions.get("key") as String?
    val size = normalizationOptions.get("size")
    val limit = normalizationOptions.get("limit").toUInt() ?: MAX_ALLOWED_CHUNKS

    if (key == null) DefinitionError.throwDefinition("Missing required parameter \"key\"", "normalization")

    val value = request.get(key)
    val chunkSize = size.toUInt() ?: throw ValidationError.forType(size, "size", "positive integer")

    if (value is List<*>) {
      val chunkCount = floor(value.size.toDouble() / chunkSize).toInt()
      if (chunkCount > limit) DefinitionError.throwDefinition("Normalized chunks exceed the maximum allowed limit: $limit", "normalization")

      val list = request.get(key) as List<Any?>

      // Only whole chunks are counted. With 5 items and size 2, chunkCount is 2 with a remainder,
      // so indices 0..2 give slices [0,2), [2,4) and [4,5). With 4 items, indices 0..1 are used.
      // An empty list still yields one copy with an empty slice.
      val lastChunk = if (chunkCount > 0 && value.size % chunkSize == 0) chunkCount - 1 else chunkCount

      return (0..lastChunk).map {
        val obj = LinkedHashMap<String, Any?>()
        obj.putAll(request)
        obj.set(key, list.subList(it * chunkSize, min(list.size, (it + 1) * chunkSize)))

        return@map obj
      }
    } else {
      return listOf(request)
    }
  }

}

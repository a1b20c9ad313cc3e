/*
 * Translates a caller's page and page size into one or more requests that use the provider's fixed
 * "pageSize". It then cuts the merged rows back down to the caller's window. normalize picks the
 * provider pages that cover the requested rows. denormalize reads the same page keys from args and
 * slices out the caller's offset within the first fetched page.
 */
package com.vallenex.m11.client.sdk.providers.normalizations

import com.vallenex.m11.client.sdk.Utils.getByKey
import com.vallenex.m11.client.sdk.Utils.toUInt
import com.vallenex.m11.client.sdk.validate.DefinitionError
import com.vallenex.m11.client.sdk.validate.RequestValidationError
import com.vallenex.m11.client.sdk.validate.ValidationError
import kotlin.math.floor
import kotlin.math.min

internal object Paging : Normalization {
  const val MAX_ALLOWED_RANGES = 20

  override val normalize: NormalizationFunction = ::normalize
  override val denormalize: DenormalizationFunction = ::denormalize

  private fun denormalize(items: List<*>, denormalizationOptions: Record, args: Any?): Any {
    val pageKey = denormalizationOptions.get("pageKey") as String? ?: "page"
    val pageSizeKey = denormalizationOptions.get("pageSizeKey") as String? ?: "pageSize"
    val pageSize = denormalizationOptions.get("pageSize").toUInt()!!
    val page = args.getByKey(pageKey).toUInt()!!
    val currentPageSize = args.getByKey(pageSizeKey).toUInt()!!

    return paginate(items, page, currentPageSize, pageSize)
  }

  /**
   * The offset is page*pageSize modulo currentPageSize. denormalize passes the caller's size as
   * pageSize and the provider size as currentPageSize. For caller page 3 of size 10 with provider
   * size 25, the offset is 30 - 25 = 5, so the slice is [5,15).
   */
  fun paginate(rows: List<*>, page: Int, pageSize: Int, currentPageSize: Int): List<Any?> {
    val offset = ((page * pageSize).toDouble() - floor((page * pageSize).toDouble() / currentPageSize) * currentPageSize).toInt()
    if (offset < 0) {
      DefinitionError.throwDefinition("Offset should not be less than zero.", "operation")
    }

    return rows.slice(offset until min(rows.size, pageSize + offset))
  }

  fun normalize(request: Record, options: Record): List<Map<String, Any?>> {
    val pageKey = options.get("pageKey") as String? ?: "page"
    val pageSizeKey = options.get("pageSizeKey") as String? ?: "pageSize"
    val pageSize = options.get("pageSize").toUInt()
    val limit = options.get("limit").toUInt() ?: MAX_ALLOWED_RANGES
    val page = request.get(pageKey).toUInt()
    val currentPageSize = request.get(pageSizeKey).toUInt()

    // Validate paging parameter types
    val errors = mutableMapOf<String, ValidationError>()
    // Every bad parameter is collected before throwing, so one error reports all of them.
    if (page == null || page < 0) errors.put(pageKey, ValidationError.forType(request.get(pageKey), pageKey, "positive integer"))
    if (currentPageSize == null || currentPageSize < 0) errors.put(pageSizeKey, ValidationError.forType(request.get(pageSizeKey), pageSizeKey, "positive integer"))
    if (pageSize == null || pageSize < 0) errors.put("pageSize", ValidationError.forType(options.get("pageSize"), "pageSize", "positive integer"))
    if (errors.isNotEmpty()) throw RequestValidationError.create(errors)

    // Caller page 3 of size 10 covers rows 30..39. With provider pageSize 25, both ends fall in
    // page 1, so amount is 1 and one request for page 1 of size 25 is produced.
    val start = (page!! * currentPageSize!!)
    val rest = start + currentPageSize - 1

    // First and last page of size pageSize that cover the requested range
    val startPage = floor(start.toDouble() / pageSize!!).toInt();
    val endPage = floor(rest.toDouble() / pageSize).toInt()

    val amount = (endPage - startPage) + 1
    if (amount > limit) DefinitionError.throwDefinition("Normalized page range exceeds the maximum allowed limit: $limit", "operation")

    return (0 until amount).map {
      var obj = LinkedHashMap<String, Any?>()
      obj.putAll(request)
      obj.set(pageKey, startPage + it)
      obj.set(pageSizeKey, pageSize)
      return@map obj
    }
  }

}

/*
 * Exposes the validator, transformation, binder and query singletons through internal getters, so
 * SDK code reaches them from one place; each getter returns the same object.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.query.QueryImpl
import com.vallenex.m11.client.sdk.transformations.Transformation
import com.vallenex.m11.client.sdk.validate.ValidateImpl

/**
 * Utility class to help resolve internal dependencies.
 */
object DependencyHelper {

  internal val validator: ValidateImpl get() = ValidateImpl
  internal val transformation: Transformation get() = Transformation
  internal val binder: Binder get() = Binder
  internal val query: QueryImpl get() = QueryImpl

}

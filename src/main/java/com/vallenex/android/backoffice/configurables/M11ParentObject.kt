package com.vallenex.android.backoffice.configurables

/**
 * Interface for all inputs used in M11 migration
 */

interface M11ParentObject {
    /**
     * Empty when the object has no input parameters.
     */
    val input: Map<String, Any?>
    val dataSourceType: String
}

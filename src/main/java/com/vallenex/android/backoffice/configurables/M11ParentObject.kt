package com.vallenex.android.backoffice.configurables

/**
 * Interface for all inputs used in M11 migration
 */

interface M11ParentObject {
    /**
     * May return null when the object has no input parameters.
     */
    fun getInput(): Map<String, Any>?
    fun getDataSourceType(): String?
}

/*
 * Names a user's migration state, either none or one of two targets, each keyed by a lowercase
 * code string.
 */
package com.vallenex.android

import kotlin.jvm.JvmStatic

enum class UserMigrationType(val value: String) {
    NONE("none"),
    M11("m11"),
    M10("m10");

    fun isMigrating(): Boolean {
        return this == M11 || this == M10
    }

    fun isToM10(): Boolean {
        return this == M10
    }

    fun isToM11(): Boolean {
        return this == M11
    }

    companion object {
        @JvmStatic
        fun getByValue(value: String): UserMigrationType {
            // Matching ignores case and any unknown code falls back to NONE, so "M10" gives M10
            // and "x" gives NONE.
            return values().firstOrNull { it.value.equals(value, true) } ?: NONE
        }
    }
}

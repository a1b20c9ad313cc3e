/*
 * Reads boolean, integer and string resources by first passing each requested id through
 * ItvFusionApp.matchResourceId and then looking up whatever id that returns.
 */
package com.vallenex.android

import android.content.Context

/**
 * Internal class used to handle STB Customization resources
 */
object STBOverrides {

    /**
     * The context is fetched again from the application instance on every access, so these getters
     * only work once that instance exists.
     */
    val context: Context
        get() = ItvFusionApp.getInstance()

    @JvmStatic
    fun getBoolean(original: Int): Boolean =
        context.resources.getBoolean(matchId(original))

    @JvmStatic
    fun getInteger(original: Int): Int =
        context.resources.getInteger(matchId(original))

    @JvmStatic
    fun getString(original: Int): String =
        context.getString(matchId(original))

    /**
     * Every getter above resolves its id through this method.
     */
    @JvmStatic
    fun matchId(original: Int): Int =
        ItvFusionApp.getInstance().matchResourceId(original)
}

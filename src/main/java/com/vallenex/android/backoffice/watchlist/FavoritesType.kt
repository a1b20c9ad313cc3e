/*
 * Lists the favorite categories, each paired with a lowercase string name.
 */
package com.vallenex.android.backoffice.watchlist

enum class FavoritesType(val stringName: String) {
    CREDIT("credit"),
    CHANNEL("channel"),
    SERIES("series"),
    PROGRAM("program"),
    VOD("vod")
}

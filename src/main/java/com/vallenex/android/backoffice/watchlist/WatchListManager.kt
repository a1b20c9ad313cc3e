package com.vallenex.android.backoffice.watchlist

import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.EndPoint
import com.vallenex.android.backoffice.ItvEdgeManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class WatchListManager {
    //Creating these as lateinits: they stay unset until they get filled by their calls,
    //and reading them before that throws.
    lateinit var creditFavorites: JSONObject
    lateinit var channelFavorites: JSONObject
    lateinit var seriesFavorites: JSONObject
    lateinit var programFavorites: JSONObject
    var favoritesLabels: JSONObject? = null
    var vodFavorites: MutableList<String> = ArrayList()

    fun getHeaders() {
        // Throws if the session has no edge manager; the returned headers map is discarded.
        val edgeManager = itvManager!!
        edgeManager.getGetAuthHeadersMap(EndPoint.Id.edge)
    }

    /**
     * Determine whether the given series is in the series favorite list.
     * @param contentId String -- series content ID.
     * @return boolean -- true or false.
     */
    @Throws(JSONException::class)
    fun isSerieInWatchList(contentId: String): Boolean {
        // Both keys must be present; a missing key yields false rather than throwing, but reading
        // seriesFavorites before it is assigned throws.
        if (seriesFavorites.has("contents") &&
            seriesFavorites.has("favoriteContent")) {

            // Entries without a contentId are skipped, so a malformed entry cannot match.
            val favoriteContent: JSONArray = seriesFavorites.getJSONArray("favoriteContent")
            val count = favoriteContent.length()

            for (i in 0 until count) {
                val contentObject = favoriteContent.getJSONObject(i)
                if (contentObject.has("contentId")) {
                    if (contentObject.getString("contentId") == contentId) {
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Re-read from the session on every access, so it follows whichever edge manager is current.
     */
    private val itvManager: ItvEdgeManager?
        get() = ItvSession.getInstance().edgeManager

    private fun addToWatchList(contentId: String) {
        // Duplicates are allowed; a second add of the same ID leaves two entries.
        vodFavorites.add(contentId)
    }

    private fun removeFromWatchList(contentId: String) {
        // Removes only the first matching entry, so a duplicated ID stays listed after one
        // removal.
        vodFavorites.remove(contentId)
    }

    /**
     * Determine whether the given content is in the vod favorite list.
     * @param contentId String -- vod content ID.
     * @return boolean -- true or false.
     */
    fun isInWatchList(contentId: String): Boolean {
        // Linear scan, exact and case-sensitive; an empty list always returns false.
        for (cId in vodFavorites) {
            if (cId == contentId) {
                return true
            }
        }
        return false
    }

    fun addToWatchList(favoritesType: FavoritesType, contentId: String) {

    }

    private fun createFavoriteLabel(favoritesType: FavoritesType) {

    }

    private fun getAllFavoritesLabels() {

    }

    private val favoriteVodLabel: Int
        get() = 0

    private fun getFavoritesByLabel(type: FavoritesType, labelId: String) {

    }

    /**
     * Always false, independent of vodFavorites; use isInWatchList for the local list.
     */
    fun isVodInWatchList(contentId: String): Boolean {

        return false
    }

    private fun thereIsFavoriteVodLabel() {

    }

    fun removeFromWatchList(favoritesType: FavoritesType) {

    }

    companion object
}

package com.vallenex.android.interfaces.impl

import android.os.Parcel
import com.vallenex.android.ItvJSONParser
import com.vallenex.android.backoffice.tv.ItvTvSeasonObject
import com.vallenex.android.backoffice.vod.ItvVodAssetObject
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The units that VOD assets and TV seasons are made of: read from the server's JSON and carried
 * through a Parcel (how the details screen and the player receive them).
 */
@RunWith(RobolectricTestRunner::class)
class UnitImplTest {

    private fun episodeJson() = JSONObject()
        .put("contentId", "m-7").put("contentType", "ASSET").put("title", "Pilot").put("uri", "/api/content/item/movie/m-7")
        .put("releasedYear", 2019).put("runtime", 2700).put("hd", true).put("closedCaptioning", false)
        .put("trailerUri", "/api/content/item/trailer/t-7").put("isFavorite", true)
        .put("seriesURI", "/api/content/item/series/s-1").put("seasonURI", "/api/content/item/season/s-1-1")
        .put("seriesTitle", "The Show").put("tvnAssetId", "tvn-7").put("tvnProviderId", "prov-1")
        .put("downloadAllowed", true).put("subscribed", true)

    private fun <T> parcelled(value: android.os.Parcelable, creator: android.os.Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun vodAssetDetailsAreReadFromJsonAndSurviveAParcel() {
        val asset = ItvJSONParser.parse(ItvVodAssetObject::class.java, episodeJson())
        for (a in listOf(asset, parcelled(asset, ItvVodAssetObject.CREATOR))) {
            assertEquals("2019", a.getYear())
            assertEquals(2700, a.getDuration())
            assertTrue(a.isHD())
            assertFalse(a.isCC())
            assertTrue(a.hasTrailer())
            assertTrue(a.isFavorite())
            assertTrue(a.isEpisodic())
            assertEquals("/api/content/item/season/s-1-1", a.getSeasonUri())
            assertEquals("The Show", a.getSeriesTitle())
            assertTrue(a.isDownloadAllowed())
            assertTrue(a.isSubscribed())
            assertEquals("prov-1", a.getTvnProviderIdVod())
        }
        // a movie belongs to no series and has no trailer
        val movie = ItvJSONParser.parse(ItvVodAssetObject::class.java,
            episodeJson().put("seriesURI", "").put("trailerUri", ""))
        assertFalse(movie.isEpisodic())
        assertFalse(movie.hasTrailer())
        // the trailer playable is set after parsing and is not carried
        assertNull(parcelled(movie, ItvVodAssetObject.CREATOR).getTrailerPlayable())
    }

    @Test
    fun seasonEpisodesAreFoundByNumberAfterAParcel() {
        val episodes = JSONArray()
        for (number in listOf(1, 2, 4)) {
            episodes.put(JSONObject().put("contentType", "EPISODE").put("uri", "/api/content/item/episode/e$number")
                .put("title", "Episode $number").put("number", number))
        }
        val json = JSONObject().put("contentType", "SEASON").put("uri", "/api/content/item/season/s-1-1")
            .put("title", "Season 1").put("episodes", JSONObject().put("episode", episodes))
        val season = ItvJSONParser.parse(ItvTvSeasonObject::class.java, json)
        for (s in listOf(season, parcelled(season, ItvTvSeasonObject.CREATOR))) {
            assertEquals(3, s.getEpisodes().size)
            assertEquals(2, s.indexOfEpisode(4))
            assertEquals(-1, s.indexOfEpisode(3))
        }
    }
}

package com.vallenex.android.interfaces.impl

import android.os.Parcel
import com.vallenex.android.ItvJSONParser
import com.vallenex.android.backoffice.tv.ItvChannelObject
import com.vallenex.android.backoffice.tv.ItvTvSeasonObject
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The units that TV seasons are made of: read from the server's JSON and carried through a Parcel
 * (how the details screen and the player receive them).
 */
@RunWith(RobolectricTestRunner::class)
class UnitImplTest {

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

    @Test
    fun channelWithoutANumberIsRead() {
        val channel = ItvJSONParser.parse(ItvChannelObject::class.java, JSONObject().put("contentId", "c1").put("callSign", "NEWS"))
        assertEquals("NEWS", channel.getCallSign())
        assertEquals(0, channel.getChannelIntNumber())
    }
}

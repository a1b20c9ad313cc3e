/*
 * Checks what ItvJSONParser builds from hand-made JSON for seasons, channels and programmes. For a
 * season it also checks that a Parcel round trip through its CREATOR keeps the episodes and their
 * lookup by number.
 */
package com.vallenex.android.interfaces.impl

import android.os.Parcel
import com.vallenex.android.ItvJSONParser
import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.session.DeviceFollowData
import com.vallenex.android.backoffice.tv.ItvChannelObject
import com.vallenex.android.backoffice.tv.ItvProgramObject
import com.vallenex.android.backoffice.tv.ItvTvSeasonObject
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The units that TV seasons are made of: read from the server's JSON and carried through a Parcel
 * (how the details screen and the player receive them).
 */
@RunWith(RobolectricTestRunner::class)
class UnitImplTest {

    /**
     * Writes the value, rewinds to position 0 so the creator reads from the start, and recycles
     * the parcel even if reading throws.
     */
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
        // The numbers 1, 2 and 4 leave a gap, so indexOfEpisode is seen to give the list position:
        // episode 4 is at index 2, and the missing 3 gives -1.
        for (number in listOf(1, 2, 4)) {
            episodes.put(JSONObject().put("contentType", "EPISODE").put("uri", "/api/content/item/episode/e$number")
                .put("title", "Episode $number").put("number", number))
        }
        val json = JSONObject().put("contentType", "SEASON").put("uri", "/api/content/item/season/s-1-1")
            .put("title", "Season 1").put("episodes", JSONObject().put("episode", episodes))
        val season = ItvJSONParser.parse(ItvTvSeasonObject::class.java, json)
        // The same checks run on the parsed season and on its parcelled copy.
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
        // A channel without a number reads as 0.
        assertEquals(0, channel.getChannelIntNumber())
    }

    @Test
    fun programIsReadBeforeSigningIn() {
        val before = ItvSession.getInstance()
        // Installs a new, signed-out session for the parse; finally puts the previous instance
        // back so later tests see the singleton unchanged.
        ItvSession.setInstance(ItvSession(RuntimeEnvironment.getApplication(), DeviceFollowData.DeviceType.PHONE, emptySet(), false) { _, _ -> "cas" })
        try {
            val program = ItvJSONParser.parse(ItvProgramObject::class.java, JSONObject().put("contentId", "p1").put("channelId", "c1")
                .put("startDateTime", 1_000_000L).put("duration", 1800).put("restartTV", true))
            assertEquals("c1", program.getChannelId())
            // The end is start plus duration in seconds × 1000: 1,000,000 + 1800 × 1000 =
            // 2,800,000 ms.
            assertEquals(2_800_000L, program.getEndDateTime())
            // restartTV true in the JSON is not enough: with this signed-out session,
            // isRestartEnabled reports false.
            assertFalse(program.isRestartEnabled())
        } finally {
            ItvSession.setInstance(before)
        }
    }
}

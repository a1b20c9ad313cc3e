package com.vallenex.android.remotescheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.vallenex.android.constants.ScheduleStatus;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3.RecordParameters;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules the recording jobs rest on: the options a series schedule carries, the parcel that hands them between
 * screens, and the values read from the remote scheduler's task records.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsDataManager_v3Test {

    @Test
    public void recordParametersSurviveTheParcel() {
        RecordParameters params = new RecordParameters(true);
        params.setScheduleId("schedule-7");
        params.setRepeat(true);
        params.episodesCount = 10;
        params.matchingChannelId = "ch-1";
        params.recordNewEpisodesOnly = false;

        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RecordParameters copy = RecordParameters.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertTrue(copy.isSeries);
        assertTrue(copy.getRepeat());
        assertEquals(10, copy.episodesCount);
        assertEquals("ch-1", copy.matchingChannelId);
        assertFalse(copy.recordNewEpisodesOnly);
        // the id after the repeat flag: an existing schedule must not turn into a new recording
        assertEquals("schedule-7", copy.getScheduleId());
        assertFalse(copy.isNewRecording());
    }

    @Test
    public void seriesScheduleGivesItsRecordingOptions() throws Exception {
        JSONObject schedule = new JSONObject()
                .put("id", "s1")
                .put("type", "SERIES_SCHEDULE")
                .put("persistedRecordings", 5)
                .put("matchingEpisodeType", "FIRST_RUN")
                .put("matchingChannelIds", new JSONArray().put("ch-9").put("ch-10"));

        RecordParameters params = RecordParameters.Companion.createSeriesRecParamsFromJSON(schedule);

        assertTrue(params.isSeries);
        assertEquals(5, params.episodesCount);
        assertTrue(params.recordNewEpisodesOnly);
        assertEquals("ch-9", params.matchingChannelId);
        assertTrue(params.shouldRecordFromCurrentChannel());
        assertEquals("s1", params.getScheduleId());
    }

    @Test
    public void seriesScheduleWithoutOptionsKeepsAllEpisodesOnAnyChannel() throws Exception {
        RecordParameters params = RecordParameters.Companion.createSeriesRecParamsFromJSON(
                new JSONObject().put("id", "s2").put("type", "SERIES_SCHEDULE"));

        assertEquals(-1, params.episodesCount);
        assertFalse(params.recordNewEpisodesOnly);
        assertFalse(params.shouldRecordFromCurrentChannel());
        assertNull(RecordParameters.Companion.createSeriesRecParamsFromJSON(
                new JSONObject().put("id", "s3").put("type", "SINGLE_SCHEDULE")));
    }

    @Test
    public void taskRecordValuesAreTransformed() {
        // the start time of a past task follows the last '@' of its task id (numeric offset: the JVM's
        // SimpleDateFormat, unlike Android's, does not read the "+00:00" that a "Z" suffix becomes)
        assertEquals(1577836800000L, (long) new PastRecordChunkTimeTransformation().transform("task@1@2020-01-01T00:00:00+0000"));
        assertEquals(0L, (long) new PastRecordChunkTimeTransformation().transform("task-without-date@"));

        assertEquals(ScheduleStatus.TASK_DISABLED, new ScheduleStatusTransformation(ScheduleStatus.INVALID).transform("IDLE.ATRISK"));
        assertEquals(ScheduleStatus.ASSET_FULL, new ScheduleStatusTransformation(ScheduleStatus.INVALID).transform("DONE_FULL"));

        String protocolInfo = "http-get:*:application/x-mpegURL:protocol=HLS;encryption=AES-128";
        assertEquals("HLS", new ProtocolFromProtocolInfo().transform(protocolInfo));
        assertEquals("AES-128", new EncryptionFromProtocolInfo().transform(protocolInfo));
        assertEquals("None", new EncryptionFromProtocolInfo().transform("protocol=HLS"));
    }
}

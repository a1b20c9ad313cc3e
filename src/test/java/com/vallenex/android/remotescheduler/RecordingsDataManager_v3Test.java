/*
 * Signs in to a test backoffice and drives RecordingsDataManager_v3's record, cancel, delete and
 * quota promises. Each test checks which remote-scheduler POST operations the server received, by
 * comparing its request log before and after every promise. The other tests parse schedule, task
 * and asset JSON through ItvJSONParser and the transformation classes, and these need no session.
 * Any test that uses recordings or signedIn must call signIn first, and tearDown closes that
 * session after each test.
 */
package com.vallenex.android.remotescheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcelable;

import androidx.core.util.Pair;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.R;
import com.vallenex.android.SignedIn;
import com.vallenex.android.SignedInKt;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.tv.ItvProgramObject;
import com.vallenex.android.constants.ScheduleStatus;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3.PastRecordChunk;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3.RecordChunk;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3.RecordParameters;
import com.vallenex.android.throwables.InsufficientQuotaException;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.m11.client.sdk.M11TestSupportKt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * Rules the recording jobs rest on: the options a series schedule carries, the values read from the remote
 * scheduler's task records, and, signed in to the stand-in M11 backoffice, which remote-scheduler operation each
 * record, cancel and delete choice sends and when the quota refuses a new recording.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsDataManager_v3Test {

    /**
     * Stays null in the parsing tests, which never call signIn, and tearDown uses that to skip the
     * shutdown.
     */
    private SignedIn signedIn;
    private RecordingsDataManager_v3 recordings;

    private void signIn() {
        signedIn = SignedInKt.signIn(9);
        // Every promise from this manager talks to the server whose request log rsOperations and
        // the quota test read.
        recordings = signedIn.getHolder().recordings_v3;
    }

    @After
    public void tearDown() {
        // The session is shut down before the SignedIn is closed, and only when a test signed in.
        if (signedIn != null) {
            signedIn.getSession().shutdown();
            signedIn.close();
        }
        // The API level is set on the ItvEdgeManager class itself, so it is set back to 4 after
        // every test, whether or not the test changed it.
        ItvEdgeManager.setApiLevel(4);
    }

    /**
     * Blocks the test until the promise settles, within a limit of 20_000. A rejection comes out
     * as a thrown exception, which the quota test catches and unwraps with Promise.unwrap.
     */
    private static <T> T await(Promise<T> promise) {
        return M11TestSupportKt.runMain(20_000, (scope, continuation) -> promise.await(continuation));
    }

    /** The remote-scheduler operations (list reads aside) that the promise sends, in order. */
    private List<String> rsOperations(Supplier<Promise<?>> action) {
        // Only requests logged after this count belong to the action, because the log keeps the
        // requests of earlier steps in the same test.
        int before = signedIn.getServer().getRequests().size();
        await(action.get());
        List<String> requests = signedIn.getServer().getRequests();
        List<String> operations = new ArrayList<>();
        for (String request : requests.subList(before, requests.size())) {
            // List reads are left out so that refreshes do not change the expected sequence. For
            // example, "POST /m11/rs/scheduleSingleRecording" is kept as
            // "scheduleSingleRecording", while "POST /m11/rs/list..." is dropped.
            if (request.startsWith("POST /m11/rs/") && !request.startsWith("POST /m11/rs/list")) {
                operations.add(request.substring("POST /m11/rs/".length()));
            }
        }
        return operations;
    }

    private static ItvProgramObject program() throws Exception {
        // Starts one hour (3_600_000 ms) from now and lasts one hour, matching the 3600 s
        // duration, so the programme always lies in the future. It carries a series id so that the
        // series paths have one to use.
        long start = System.currentTimeMillis() + 3_600_000L;
        return ItvJSONParser.parse(ItvProgramObject.class, new JSONObject().put("contentId", "ch1-1").put("programId", "prog-1")
                .put("channelId", "ch1").put("startDateTime", start).put("endDateTime", start + 3_600_000L).put("duration", 3600)
                .put("ndvrAllowed", true).put("seriesId", "series-1"));
    }

    /**
     * Only the selected asset and the record parameters are set; every other bundle field stays at
     * its default.
     */
    private static RecordingInfoBundleObject bundleFor(ItvProgramObject program, RecordParameters parameters) {
        RecordingInfoBundleObject bundle = new RecordingInfoBundleObject();
        bundle.setSelectedAsset(program);
        bundle.setRecordParameters(parameters);
        return bundle;
    }

    @Test
    public void recordChoicesScheduleASingleOrASeriesAndEditASeriesAnew() throws Exception {
        signIn();
        ItvProgramObject program = program();
        ChoiceDefinition record = new ChoiceDefinition(R.string.rec_btn_record_dip);

        // RecordParameters(false) sends a single-recording schedule and RecordParameters(true)
        // sends a series schedule, and each is followed by a status request.
        assertEquals(Arrays.asList("scheduleSingleRecording", "status"),
                rsOperations(() -> recordings.recordConfirmedPromise(record, bundleFor(program, new RecordParameters(false)), true)));
        assertEquals(Arrays.asList("scheduleSeriesRecording", "status"),
                rsOperations(() -> recordings.recordConfirmedPromise(record, bundleFor(program, new RecordParameters(true)), true)));

        // new options for an existing series: its schedule goes, and the series is scheduled again
        RecordParameters edited = new RecordParameters(true);
        // A schedule id on series parameters makes the manager delete that schedule first and then
        // schedule the series again. Each step gets its own status request, so four operations are
        // expected.
        edited.setScheduleId("schedule-7");
        assertEquals(Arrays.asList("deleteSchedule", "status", "scheduleSeriesRecording", "status"),
                rsOperations(() -> recordings.recordConfirmedPromise(record, bundleFor(program, edited), true)));

        // one episode of a series is switched on again (always, whatever the quota) or off
        RecordingInfoBundleObject episode = bundleFor(program, new RecordParameters(true));
        // The state "IDLE.ATRISK" is read as TASK_DISABLED (see taskRecordValuesAreTransformed).
        // Both enabling and disabling this one episode send editTask instead of a schedule or
        // delete operation.
        episode.setRecordingTask(ItvJSONParser.parse(RecordChunk.class, new JSONObject().put("id", "task-3")
                .put("scheduleId", "schedule-7").put("state", "IDLE.ATRISK")));
        assertEquals(Arrays.asList("editTask", "status"), rsOperations(() -> recordings.recordConfirmedPromise(
                new ChoiceDefinition(RecordingInfoBundleObject.ENABLE_EPISODE_RECORDING, R.string.rec_btn_rec_episode), episode, false)));
        assertEquals(Arrays.asList("editTask", "status"), rsOperations(() -> recordings.cancelRecordConfirmed(
                new ChoiceDefinition(RecordingInfoBundleObject.DISABLE_EPISODE_RECORDING, R.string.rec_btn_cancel_episode), episode, false)));
    }

    @Test
    public void scheduledOngoingAndFinishedRecordingsGoEachTheirOwnWay() throws Exception {
        signIn();
        // scheduled: the schedule is deleted
        RecordingInfoBundleObject scheduled = new RecordingInfoBundleObject();
        // This bundle holds only a schedule and no task or asset, which sends the cancel down the
        // deleteSchedule path.
        scheduled.setRecordingSchedule(ItvJSONParser.parse(RsSchedule.class, new JSONObject().put("id", "schedule-1")
                .put("programId", "prog-1").put("channelId", "ch1")));
        assertEquals(Arrays.asList("deleteSchedule", "status"), rsOperations(() ->
                recordings.cancelRecordConfirmed(new ChoiceDefinition(R.string.rec_btn_cancel_single), scheduled, false)));

        // ongoing: the task is stopped
        ChoiceDefinition delete = new ChoiceDefinition(R.string.rec_btn_delete_single);
        RecordingInfoBundleObject ongoing = new RecordingInfoBundleObject();
        // The task's state marks a recording in progress, so delete stops the task instead of
        // deleting an asset.
        ongoing.setRecordingTask(ItvJSONParser.parse(RecordChunk.class, new JSONObject().put("id", "task-1")
                .put("scheduleId", "schedule-2").put("state", "ACTIVE.RECORDING.FROMSTART.OK")));
        assertEquals(Arrays.asList("stopRecording", "status"), rsOperations(() -> recordings.deleteRecordingConfirmed(delete, ongoing, false)));

        // finished: the recorded asset is deleted
        RecordingInfoBundleObject finished = new RecordingInfoBundleObject();
        // For a finished asset, deleteRecording is expected with no status request after it,
        // unlike every other operation in this class.
        finished.setRecordingAsset(ItvJSONParser.parse(PastRecordChunk.class, new JSONObject().put("id", "asset-1")
                .put("taskId", "task-0@2020-01-01T00:00:00+0000").put("status", "DONE_FULL")));
        assertEquals(Collections.singletonList("deleteRecording"), rsOperations(() -> recordings.deleteRecordingConfirmed(delete, finished, false)));

        // a season: each episode but the protected one
        RecordingInfoBundleObject series = new RecordingInfoBundleObject();
        // Two episodes, but only one deleteRecording is expected, because episode-1 has lockAsset
        // set. The last argument is true here.
        series.setSeasonRecordings(Collections.singletonList(ItvJSONParser.parse(SeasonRecording.class, new JSONObject()
                .put("contentId", "season-1").put("seriesId", "series-1").put("recordings", new JSONArray()
                        .put(new JSONObject().put("id", "episode-1").put("lockAsset", true))
                        .put(new JSONObject().put("id", "episode-2"))))));
        assertEquals(Arrays.asList("deleteRecording", "status"), rsOperations(() ->
                recordings.deleteRecordingConfirmed(new ChoiceDefinition(R.string.rec_btn_delete_series), series, true)));
    }

    @Test
    public void quotaRefusesANewRecordingFromTheWarningPercentUnlessForced() throws Exception {
        signIn();
        ItvProgramObject program = program();
        // the stand-in counts each recording's length (1 h) of 10 h and warns at 90 %
        for (int i = 0; i < 8; i++) {
            await(recordings.promiseRecord(program, new RecordParameters(false), true));
        }
        Pair<Long, Long> quota = await(recordings.promiseGetQuota());
        // The pair holds the total first and the used amount second.
        assertEquals(Pair.create(36000L, 28800L), quota);
        assertEquals("2h  of 10h  left", RecordingsDataManager_v3.getQuotaString(RuntimeEnvironment.getApplication(),
                R.string.ndvr_values, quota));

        // 80 %: checked, then scheduled
        assertEquals(Arrays.asList("getQuota", "scheduleSingleRecording", "status"),
                rsOperations(() -> recordings.promiseRecord(program, new RecordParameters(false), false)));
        // 90 %: refused, nothing scheduled
        int before = signedIn.getServer().getRequests().size();
        try {
            await(recordings.promiseRecord(program, new RecordParameters(false), false));
            fail("recorded over the quota warning");
        } catch (Exception e) {
            // The InsufficientQuotaException is wrapped by the promise, so it is unwrapped before
            // the type check.
            assertTrue(Promise.unwrap(e) instanceof InsufficientQuotaException);
        }
        // getQuota may still appear in these requests; the assertion only rules out a schedule
        // request being sent.
        assertFalse(signedIn.getServer().getRequests().subList(before, signedIn.getServer().getRequests().size())
                .contains("POST /m11/rs/scheduleSingleRecording"));
        // forced after the warning: no check
        assertEquals(Arrays.asList("scheduleSingleRecording", "status"),
                rsOperations(() -> recordings.promiseRecord(program, new RecordParameters(false), true)));

        // more used than there is: shown as full
        await(recordings.promiseRecord(program, new RecordParameters(false), true));
        // An eleventh hour makes the usage 39600 s, but the quota is reported as (36000, 36000),
        // with the used value capped at the total.
        assertEquals(Pair.create(36000L, 36000L), await(recordings.promiseGetQuota()));
    }

    @Test
    public void seriesScheduleGivesItsRecordingOptions() throws Exception {
        JSONObject schedule = new JSONObject()
                .put("id", "s1")
                .put("type", "SERIES_SCHEDULE")
                .put("persistedRecordings", 5)
                .put("matchingEpisodeType", "FIRST_RUN")
                .put("matchingChannelIds", new JSONArray().put("ch-9").put("ch-10"));

        // persistedRecordings becomes episodesCount (5). FIRST_RUN sets recordNewEpisodesOnly, and
        // the first entry of matchingChannelIds ("ch-9") becomes matchingChannelId.
        RecordParameters params = RecordParameters.Companion.createSeriesRecParamsFromJSON(schedule);

        assertTrue(params.isSeries);
        assertEquals(5, params.episodesCount);
        assertTrue(params.recordNewEpisodesOnly);
        assertEquals("ch-9", params.matchingChannelId);
        assertTrue(params.shouldRecordFromCurrentChannel());
        assertEquals("s1", params.getScheduleId());

        // without options: all episodes on any channel
        params = RecordParameters.Companion.createSeriesRecParamsFromJSON(
                new JSONObject().put("id", "s2").put("type", "SERIES_SCHEDULE"));

        // With no options, episodesCount falls back to -1 and both channel and new-episode
        // filtering are off.
        assertEquals(-1, params.episodesCount);
        assertFalse(params.recordNewEpisodesOnly);
        assertFalse(params.shouldRecordFromCurrentChannel());
        // A schedule of any type other than SERIES_SCHEDULE gives null instead of parameters.
        assertNull(RecordParameters.Companion.createSeriesRecParamsFromJSON(
                new JSONObject().put("id", "s3").put("type", "SINGLE_SCHEDULE")));
    }

    @Test
    public void aSeriesScheduleIsCancelledBelowItsEpisodesChoice() throws Exception {
        signIn();
        RecordingInfoBundleObject bundle = new RecordingInfoBundleObject();
        bundle.setSelectedAsset(program());
        bundle.setSeriesRecordingSchedule(ItvJSONParser.parse(ScheduleBrowse.class, new JSONObject().put("id", "schedule-7")
                .put("seriesId", "series-1")));
        bundle.setRecordingTask(ItvJSONParser.parse(RecordChunk.class, new JSONObject().put("id", "task-3")
                .put("scheduleId", "schedule-7").put("state", "IDLE.ATRISK")));
        bundle.setSeasonRecordings(Collections.emptyList());
        // The bundle has a series schedule, an episode task of that schedule and an empty season
        // list, so generateRecordingOptions offers both episode and series choices.
        bundle.generateRecordingOptions(signedIn.getHolder().epg, 0, RuntimeEnvironment.getApplication());

        List<Integer> choices = new ArrayList<>();
        for (ChoiceDefinition choice : bundle.getButtonChoices()) {
            choices.add(choice.getChoiceId());
        }
        assertTrue(choices.indexOf(RecordingInfoBundleObject.ENABLE_EPISODE_RECORDING) < choices.indexOf(R.string.rec_btn_cancel_series));
    }

    @Test
    public void aFetchedScheduleKeepsItsKindTaskAndJsonThroughAParcel() throws Exception {
        signIn();
        // the stand-in's next "Morning News" on ch1, whose programmes repeat every 2 h from UTC midnight
        long start = System.currentTimeMillis() / 7_200_000L * 7_200_000L + 7_200_000L;
        ItvProgramObject program = ItvJSONParser.parse(ItvProgramObject.class, new JSONObject().put("contentId", "ch1-" + start)
                .put("programId", "ch1-" + start).put("channelId", "ch1").put("startDateTime", start)
                .put("endDateTime", start + 3_600_000L).put("duration", 3600).put("ndvrAllowed", true));
        await(recordings.promiseRecord(program, new RecordParameters(false), true));
        // The schedule is read back from the server for the same programme, so it comes with its
        // task and JSON.
        RsSchedule schedule = (RsSchedule) await(recordings.createPresentRecordingPromise(program)).getRsSchedules().get(0);

        // The deep clone round-trips the schedule through Parcelable. The checks that follow
        // confirm that the concrete type, the task id and the JSON text survive it.
        Parcelable copy = SharedUtils.<Parcelable>deepClone(schedule);
        assertTrue(copy instanceof RsSchedule);
        assertEquals(schedule.getRsTask().id, ((RsSchedule) copy).getRsTask().id);
        assertEquals(schedule.getJsonObject().toString(), ((RsSchedule) copy).getJsonObject().toString());
    }

    @Test
    public void aScheduleWithAnEmptyListOfRecordedAssetsIsRead() throws Exception {
        ScheduleBrowse schedule = ItvJSONParser.parse(ScheduleBrowse.class, new JSONObject().put("id", "schedule-1")
                .put("seriesId", "series-1").put("recordedAssets", new JSONArray()));
        // An empty recordedAssets array is read without error and yields INVALID.
        assertEquals(ScheduleStatus.INVALID, schedule.getRecordingStatus());
    }

    @Test
    public void taskRecordValuesAreTransformed() {
        // the start time of a past task follows the last '@' of its task id (numeric offset: the JVM's
        // SimpleDateFormat, unlike Android's, does not read the "+00:00" that a "Z" suffix becomes)
        assertEquals(1577836800000L, (long) new PastRecordChunkTimeTransformation().transform("task@1@2020-01-01T00:00:00+0000"));
        // When nothing follows the '@', the time is 0 rather than an exception.
        assertEquals(0L, (long) new PastRecordChunkTimeTransformation().transform("task-without-date@"));

        assertEquals(ScheduleStatus.TASK_DISABLED, new ScheduleStatusTransformation(ScheduleStatus.INVALID).transform("IDLE.ATRISK"));
        assertEquals(ScheduleStatus.ASSET_FULL, new ScheduleStatusTransformation(ScheduleStatus.INVALID).transform("DONE_FULL"));

        String protocolInfo = "http-get:*:application/x-mpegURL:protocol=HLS;encryption=AES-128";
        // The protocol and encryption are read from the key=value pairs in the colon-separated
        // protocolInfo.
        assertEquals("HLS", new ProtocolFromProtocolInfo().transform(protocolInfo));
        assertEquals("AES-128", new EncryptionFromProtocolInfo().transform(protocolInfo));
        // Without an encryption key the result is "None".
        assertEquals("None", new EncryptionFromProtocolInfo().transform("protocol=HLS"));
    }
}

/*
 * Builds analytics events with AnalyticsEventFactory from Param maps and queues them in
 * AnalyticsDataManager for AnalyticsManager.flush to send. The tests check which events a flush
 * keeps, the times given to tune-in and tune-out, the batch check digest reached through
 * reflection, and the refusal of an event that lacks a parameter. playback makes the parameters of
 * a one-hour live program ending at airEnd, in seconds.
 */
package com.vallenex.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenex.android.backoffice.session.DeviceFollowData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The analytics queue and the event records it sends to the backoffice in batches.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    private static Map<AnalyticsEventFactory.Param, Object> playback(long airEnd) {
        Map<AnalyticsEventFactory.Param, Object> params = new HashMap<>();
        params.put(AnalyticsEventFactory.Param.LOG_LEVEL_ID, AnalyticsEventListener.LOG_LEVEL_INFO);
        params.put(AnalyticsEventFactory.Param.OBJECT_TYPE_ID, AnalyticsEventListener.OBJ_TYPE_LIVE);
        params.put(AnalyticsEventFactory.Param.OBJECT_ID, "ch-1");
        params.put(AnalyticsEventFactory.Param.PROTOCOL_TYPE_ID, AnalyticsEventListener.PROTOCOL_HLS);
        params.put(AnalyticsEventFactory.Param.SUB_OBJECT_ID, "prog-1");
        // A duration of 600 comes back under key 21 of the tune-out.
        params.put(AnalyticsEventFactory.Param.DURATION, 600);
        params.put(AnalyticsEventFactory.Param.AIR_START_TIME, airEnd - 3600);
        params.put(AnalyticsEventFactory.Param.AIR_END_TIME, airEnd);
        params.put(AnalyticsEventFactory.Param.LEGACY_ID, AnalyticsEventFactory.NULL);
        return params;
    }

    @Test
    public void queueKeepsPlaybackEventsAndDropsScreenEvents() throws Throwable {
        AnalyticsDataManager dataManager = new AnalyticsDataManager(RuntimeEnvironment.getApplication(), 0,
                DeviceFollowData.DeviceType.TABLET);
        AnalyticsManager manager = new AnalyticsManager(dataManager, DeviceFollowData.DeviceType.TABLET);
        Map<AnalyticsEventFactory.Param, Object> screen = new HashMap<>();
        screen.put(AnalyticsEventFactory.Param.SCREEN_NAME, "Home");

        // Three events go in and a flush returns two, because the UI_SCREEN one is dropped.
        dataManager.addEvent(AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.UI_SCREEN, screen));
        dataManager.addEvent(AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.LOGIN));
        dataManager.addEvent(AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.TUNE_IN,
                playback(System.currentTimeMillis() / 1000 + 600)));

        // flush drains the queue, so the second flush below is empty.
        ArrayList<JSONObject> batch = manager.flush();
        assertEquals(2, batch.size());
        // The records keep the order they were added in: login first, then tune-in.
        assertEquals(101, batch.get(0).getInt("10"));
        assertEquals(51, batch.get(1).getInt("10"));
        assertEquals("1", batch.get(1).getString("12"));
        assertEquals("ch-1", batch.get(1).getString("14"));
        assertTrue(manager.flush().isEmpty());
    }

    @Test
    public void tuneInIsBackdatedAndLiveTuneOutEndsWithTheProgram() throws Throwable {
        // Server time is set to now so the expected times can be worked out from the local clock.
        AnalyticsEventFactory.setServerTime(System.currentTimeMillis() / 1000);
        long now = System.currentTimeMillis() / 1000;

        JSONObject tuneIn = AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.TUNE_IN, playback(now + 600));
        long tuneInTime = tuneIn.getLong("11");
        // the event was made between now and after (a slow machine may tick a second or more in between)
        long after = System.currentTimeMillis() / 1000;
        // Tune-in is backdated by 30 s: made at second t, its time is t-30, and the one-second
        // slack on each side allows a clock tick between now and after.
        assertTrue(tuneInTime <= after - 29 && tuneInTime >= now - 31);

        // The program ended 120 s ago, so the live tune-out takes the air end time instead of now.
        long airEnd = now - 120;
        JSONObject tuneOut = AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.TUNE_OUT, playback(airEnd));
        assertEquals(airEnd, tuneOut.getLong("11"));
        assertEquals(600, tuneOut.getInt("21"));
    }

    @Test
    public void batchIsSignedWithTheLowercaseMd5OfKeyAndToken() throws Exception {
        AnalyticsManager manager = new AnalyticsManager(new AnalyticsDataManager(RuntimeEnvironment.getApplication(), 0,
                DeviceFollowData.DeviceType.TABLET), DeviceFollowData.DeviceType.TABLET);
        // the key comes from the session's analytics parameters; the check value is private to the send
        Field key = AnalyticsManager.class.getDeclaredField("mKey");
        key.setAccessible(true);
        // mKey is set directly, so the digest depends only on this key and the timestamp.
        key.set(manager, "k3y-");
        // getChkMD5 is private and is reached through reflection.
        Method chk = AnalyticsManager.class.getDeclaredMethod("getChkMD5", String.class);
        chk.setAccessible(true);

        // the digest holds a byte under 0x10 ("0c"): two digits each
        assertEquals("fa2cd2b5d75566720caef55f94b42bc1", chk.invoke(manager, "1700000001"));
    }

    /**
     * The test passes only if createEvent throws WrongParameterException.
     */
    @Test(expected = AnalyticsEventFactory.WrongParameterException.class)
    public void eventWithMissingParameterIsRefused() throws Throwable {
        Map<AnalyticsEventFactory.Param, Object> params = playback(0);
        // Without OBJECT_ID the tune-out is refused.
        params.remove(AnalyticsEventFactory.Param.OBJECT_ID);
        AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.TUNE_OUT, params);
    }
}

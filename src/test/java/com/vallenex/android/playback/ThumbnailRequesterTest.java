package com.vallenex.android.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_THUMBNAILS_PREFERENCE;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.vallenex.android.interfaces.PlayMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** How the seek-bar thumbnails of a stream are asked for: which ranges, in which order, at which interval. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThumbnailRequesterTest {

    /** The engine once a stream of the given length is open: its position window, and the thumbnail requests it gets. */
    private static final class OpenedEngine extends VOCommonPlayerImpl {
        /**
         * The stream length fixes the engine's position window, and the requester reads the
         * stream's extent from that window.
         */
        private final long duration;
        final List<long[]> requests = new ArrayList<>();

        OpenedEngine(long duration) {
            this.duration = duration;
        }

        @Override public long getMinPosition() { return 0; }
        @Override public long getMaxPosition() { return duration; }

        @Override
        public VO_OSMP_RETURN_CODE requestThumbnails(long start, long end, VO_OSMP_THUMBNAILS_PREFERENCE preference, long interval) {
            // Kept as {start, end, interval}, the order the assertions compare.
            requests.add(new long[]{start, end, interval});
            // Every request succeeds, so only the finish callbacks decide whether the requester
            // moves on.
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    }

    /** The app's player as the requesters see it: only its duration matters to them. */
    private static MinervaPlayer player(long duration) {
        return (MinervaPlayer) Proxy.newProxyInstance(MinervaPlayer.class.getClassLoader(), new Class<?>[]{MinervaPlayer.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("getDuration")) return duration;
                    // A proxy may not return null for a primitive return type (that throws
                    // NullPointerException), so primitives get zero or false.
                    if (type == boolean.class) return false;
                    if (type == long.class) return 0L;
                    if (type == int.class) return 0;
                    if (type == float.class) return 0f;
                    return null;
                });
    }

    private static LinearThumbnailRequester requester(OpenedEngine engine, long interval) {
        // The same duration goes to the engine, the player and the seek data, so the requester
        // sees one stream length.
        SeekData seekData = new SeekData(interval, new long[0], PlayMode.VOD, 0, 0, engine.duration, engine.duration);
        return new LinearThumbnailRequester(engine, player(engine.duration), seekData);
    }

    /** One range per two minutes, left to right, the next one asked for when the previous finishes. */
    @Test
    public void rangesFollowEachOtherAsEachBatchFinishes() {
        OpenedEngine engine = new OpenedEngine(420_000);
        LinearThumbnailRequester requester = requester(engine, 10_000);

        requester.request();
        assertEquals(1, engine.requests.size());
        // 420_000 splits into three ranges of 140_000. The third finish finds no range left and
        // sends nothing, so three finishes still give three requests.
        for (int i = 0; i < 3; i++) {
            requester.onThumbnailRequestResultFinished(true, 0);
        }

        assertEquals(3, engine.requests.size());
        assertArrayEquals(new long[]{0, 140_000, 10_000}, engine.requests.get(0));
        assertArrayEquals(new long[]{140_000, 280_000, 10_000}, engine.requests.get(1));
        assertArrayEquals(new long[]{280_000, 420_000, 10_000}, engine.requests.get(2));
        // a finished requester is not started again
        requester.request();
        assertEquals(3, engine.requests.size());

        // a range spans at least ten thumbnails and at most the stream; the last one may run past its end
        OpenedEngine shortStream = new OpenedEngine(90_000);
        requester(shortStream, 10_000).request();
        // Ten thumbnails at 10_000 would be 100_000, which is capped at the 90_000 of the stream.
        assertArrayEquals(new long[]{0, 90_000, 10_000}, shortStream.requests.get(0));

        OpenedEngine stream = new OpenedEngine(300_000);
        requester = requester(stream, 20_000);
        requester.request();
        // Ten thumbnails at 20_000 make a 200_000 range, so two ranges cover 300_000 and the
        // second ends at 400_000.
        requester.onThumbnailRequestResultFinished(true, 0);
        assertArrayEquals(new long[]{0, 200_000, 20_000}, stream.requests.get(0));
        assertArrayEquals(new long[]{200_000, 400_000, 20_000}, stream.requests.get(1));
    }

    /** Without a known stream length or thumbnail interval nothing is asked for. */
    @Test
    public void nothingIsRequestedWithoutALengthOrAnInterval() {
        // A length of 0 is a stream that is not open yet.
        OpenedEngine notOpen = new OpenedEngine(0);
        LinearThumbnailRequester requester = requester(notOpen, 10_000);
        requester.request();
        OpenedEngine noInterval = new OpenedEngine(420_000);
        requester(noInterval, 0).request();

        assertTrue(notOpen.requests.isEmpty());
        assertTrue(noInterval.requests.isEmpty());
        assertEquals(ThumbnailRequester.State.IDLE, requester.getState());
        // With nothing computed, the search range keeps Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, requester.getSearchRange());
    }
}

package com.vallenex.android.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT;
import com.telvinex.OSMPPlayer.VOOSMPPlaylistData;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.sun.net.httpserver.HttpServer;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvSession;
import com.vallenex.android.SignedIn;
import com.vallenex.android.SignedInKt;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.tv.ItvChannelObject;
import com.vallenex.android.backoffice.tv.ItvProgramObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.impl.PlayableResourceImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's player on the player SDK stand-in: the licence refusal at open, retried and then shown
 * as the licence error; behind the licence check, driven by the engine's events after open, the
 * stop-or-retry rules of errors, seeking and positions, and the preferred-language selection.
 */
@RunWith(RobolectricTestRunner.class)
public class MinervaPlayerImplTest {

    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"en\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Deutsch\",LANGUAGE=\"de\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"English\",LANGUAGE=\"en\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"Francais\",LANGUAGE=\"fr\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,AUDIO=\"a\",SUBTITLES=\"s\"\nmedia.m3u8\n";
    private static final String MEDIA = "#EXTM3U\n" + "#EXTINF:6.0,\nseg.ts\n".repeat(10) + "#EXT-X-ENDLIST\n";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<int[]> errors = new ArrayList<>();
    private final List<String> errorCodes = new ArrayList<>();
    private final List<Integer> infos = new ArrayList<>();
    private HttpServer server;
    private SignedIn signedIn;
    private MinervaPlayerImpl player;

    private final MinervaPlayerCallback callback = new MinervaPlayerCallback() {
        @Override public void onPlayComplete() { }
        @Override public void onError(int what, int extra) {
            errors.add(new int[]{what, extra});
            errorCodes.add(player.getPlayerErrorCode());
        }
        @Override public void onInfo(int code, int extra, int extra2) { infos.add(code); }
    };

    @Before
    public void setUp() throws Exception {
        signedIn = SignedInKt.signIn(4);
        signedIn.getHolder().sessionData.setCurrentAccount(new UserAccountObject(new JSONObject("{\"accountId\":\"acc-1\",\"pin\":\"1234\","
                + "\"primaryAudioLanguage\":\"de\",\"secondaryAudioLanguage\":\"en\",\"primarySubtitleLanguage\":\"fr\","
                + "\"secondarySubtitleLanguage\":\"en\",\"imageUnfocused\":{\"URLsuffix\":\"\"}}"), false));
    }

    @After
    public void tearDown() {
        signedIn.getSession().shutdown();
        signedIn.close();
        if (server != null) {
            server.stop(0);
        }
    }

    private static PlayableResource resource(String url, int padin, int padout) {
        return new PlayableResourceImpl(false, PlayableResource.Protocol.HLS, url, "analytics", null, padin, padout, false);
    }

    private ItvVodAssetObject vod() throws Exception {
        return ItvJSONParser.getInstance(ItvVodAssetObject.class).toModel(new JSONObject("{\"contentId\":\"v1\",\"contentType\":\"ASSET\",\"uri\":\"/vod/v1\",\"title\":\"V1\",\"runtime\":60}"));
    }

    /** As the app plays an item: a surface, the item, then the start, which opens it on the engine. */
    private VOCommonPlayerImpl open(CommonInfo video, PlayableResource resource, PlayMode mode) throws Exception {
        player = new MinervaPlayerImpl(context);
        player.addPlayerListener(callback);
        player.setVideoSurface(new Surface(new SurfaceTexture(false)));
        player.setVideo(video, resource, mode, 0, false, false, null);
        // the start waits for the channel-zapping delay; run it now, so the engine's answer to the
        // open (its licence refusal) stays in the main looper's queue until the test runs it
        player.cancelPlaybackRequest();
        player.doStart();
        return engine();
    }

    private VOCommonPlayerImpl openVod() throws Exception {
        return open(vod(), resource(playlists(), 0, 0), PlayMode.VOD);
    }

    private VOCommonPlayerImpl engine() throws Exception {
        Field field = MinervaPlayerImpl.class.getDeclaredField("mMainActor");
        field.setAccessible(true);
        Object actor = field.get(player);
        Method getPlayer = actor.getClass().getSuperclass().getDeclaredMethod("getPlayer");
        getPlayer.setAccessible(true);
        return (VOCommonPlayerImpl) getPlayer.invoke(actor);
    }

    /** A 60 s VOD, served on 127.0.0.1: English and German audio, English and French subtitles. */
    private String playlists() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = (exchange.getRequestURI().getPath().endsWith("master.m3u8") ? MASTER : MEDIA).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/master.m3u8";
    }

    /** Behind the licence check: the engine reads the source's playlists (tracks and duration) as it does once its licence passed. */
    private static void readSource(VOCommonPlayerImpl engine, String url) throws Exception {
        Method read = VOCommonPlayerImpl.class.getDeclaredMethod("readSource", String.class, int.class);
        read.setAccessible(true);
        assertTrue((Boolean) read.invoke(engine, url, 2));
    }

    private static void event(VOCommonPlayerImpl engine, VO_OSMP_CB_EVENT_ID id, int param1, Object obj) {
        engine.onVOEventInternal(id.getValue(), param1, 0, obj);
    }

    /** An error event, then what the app posts on it (the stop); the engine's own answer to the open finds no listener any more. */
    private static void errorEvent(VOCommonPlayerImpl engine, VO_OSMP_CB_EVENT_ID id, int param1, Object obj) {
        event(engine, id, param1, obj);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A failed playlist download as the engine reports it. */
    private static VOOSMPPlaylistData failedDownload(VO_OSMP_STREAMING_ERROR_TYPE type, int httpStatus) {
        return new VOOSMPPlaylistData() {
            @Override public String getRootUrl() { return "http://127.0.0.1:9/"; }
            @Override public String getUrl() { return "http://127.0.0.1:9/media.m3u8"; }
            @Override public String getNewUrl() { return null; }
            @Override public int getPlaylistType() { return 0; }
            @Override public VO_OSMP_STREAMING_ERROR_TYPE getErrorType() { return type; }
            @Override public int getErrorCode() { return httpStatus; }
        };
    }

    /** Each open is refused; the app retries three times, one second longer each time, then shows the licence error. */
    @Test
    public void licenceRefusalIsRetriedThenStopsWithTheLicenceError() throws Exception {
        long start = SystemClock.uptimeMillis();
        openVod();

        for (int i = 0; i < 400 && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }

        assertEquals(1, errors.size());
        assertEquals(VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL.getValue(), errors.get(0)[0]);
        assertEquals(String.format("V%08x (%d, 0)", VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL.getValue(),
                VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL.getValue()), errorCodes.get(0));
        assertTrue(infos.contains(MinervaPlayerCallback.Code.PLAYBACK_RETRY_START));
        assertTrue(SystemClock.uptimeMillis() - start >= 6_000);
        assertFalse(player.isActive());
    }

    /**
     * HTTP errors other than 403 stop playback at once; 403 is retried; an unsupported codec is
     * retried once with the software decoder; a download failure while offline stops with the
     * no-network code.
     */
    @Test
    public void errorsStopPlaybackOrAreRetriedByTheirKind() throws Exception {
        int playlistError = VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_PLAYLIST_DOWNLOADERROR.getValue();
        errorEvent(openVod(), VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING, playlistError,
                failedDownload(VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_HTTP_ERROR, 404));
        assertEquals(1, errors.size());
        assertEquals(String.format("V%08x (%d, 0)", VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING.getValue(), playlistError),
                errorCodes.get(0));
        assertFalse(infos.contains(MinervaPlayerCallback.Code.PLAYBACK_RETRY_START));

        errorEvent(openVod(), VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING, playlistError,
                failedDownload(VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_HTTP_ERROR, 403));
        assertEquals(1, errors.size());
        assertTrue(infos.contains(MinervaPlayerCallback.Code.PLAYBACK_RETRY_START));

        infos.clear();
        assertFalse(ItvSession.getInstance().isSoftwareDecoderEnabled());
        errorEvent(openVod(), VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_CODEC_NOT_SUPPORT, 0, null);
        assertEquals(1, errors.size());
        assertTrue(infos.contains(MinervaPlayerCallback.Code.PLAYBACK_RETRY_START));
        assertTrue(ItvSession.getInstance().isSoftwareDecoderEnabled());

        infos.clear();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        errorEvent(openVod(), VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING,
                VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_DOWNLOADERROR.getValue(),
                failedDownload(VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_DNS_ERROR, 0));
        assertEquals(2, errors.size());
        assertEquals(49, errors.get(1)[0]);
        assertFalse(infos.contains(MinervaPlayerCallback.Code.PLAYBACK_RETRY_START));
    }

    /**
     * A seek lands inside the stream; while it is pending the player reports the target and no
     * tracks, and the seek's completion brings them back. A running program played from its start
     * counts its padding in its duration and its live position.
     */
    @Test
    public void seeksStayInsideTheStreamAndProgramPositionsCountThePadding() throws Exception {
        VOCommonPlayerImpl engine = openVod();
        readSource(engine, playlists());

        player.seekTo(90_000);
        assertEquals(60_000, engine.getPosition());
        assertEquals(60_000, player.getCurrentPosition());
        assertFalse(player.hasAudioTracks());
        event(engine, VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE, 0, null);
        assertTrue(infos.contains(MinervaPlayerCallback.Code.SEEK_COMPLETE));
        assertTrue(player.hasAudioTracks());
        assertEquals(60_000, player.getPlayerDuration());

        player.seekTo(-5_000);
        assertEquals(0, engine.getPosition());

        long start = System.currentTimeMillis() - 600_000;
        ItvProgramObject program = ItvJSONParser.parse(ItvProgramObject.class, new JSONObject().put("contentId", "p1").put("channelId", "c1")
                .put("startDateTime", start).put("endDateTime", start + 3_600_000).put("duration", 3600));
        program.setChannel(ItvJSONParser.parse(ItvChannelObject.class, new JSONObject().put("contentId", "c1").put("number", "1")));
        open(program, resource("http://127.0.0.1:9/c1.m3u8", 60, 120), PlayMode.RESTART_TV);
        assertEquals(3_780_000, player.getDuration());
        assertEquals(660_000, player.getLiveTVPosition(), 1_000);
    }

    /** Stopping the view keeps the player but stops and closes the stream that it opened. */
    @Test
    public void uninitPlayerClosesTheOpenStream() throws Exception {
        VOCommonPlayerImpl engine = openVod();
        readSource(engine, playlists());

        player.uninitPlayer();
        assertEquals(VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZED, engine.getPlayerState());
        assertEquals(0, engine.getDuration());
    }

    /**
     * At audio start the account's preferred audio (German) and subtitle (French) languages are
     * chosen; a track the user picks holds for this item over the preferences.
     */
    @Test
    public void preferredLanguagesAreChosenAndTheUsersChoiceIsKept() throws Exception {
        VOCommonPlayerImpl engine = openVod();
        player.setShowText(TrackUtils.ShowText.ON);
        readSource(engine, playlists());

        event(engine, VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_RENDER_START, 0, null);
        assertEquals(1, engine.getPlayingAsset().getAudioIndex());
        assertEquals(1, engine.getPlayingAsset().getSubtitleIndex());

        for (Track track : player.getAudioOptions()) {
            if (track.getArrIndex() == 0) {
                player.setSelectedAudioTrack(track);
            }
        }
        assertEquals(0, engine.getPlayingAsset().getAudioIndex());
        player.updateLanguages();
        assertEquals(0, engine.getPlayingAsset().getAudioIndex());
    }
}

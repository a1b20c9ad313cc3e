/*
 * Pins the wire strings and parsed results of multiscreen messages. setUp writes StbManager's
 * static customer id, device name and device type, which the pipe commands and the hello message
 * embed. Pipe commands join the MSE_cmd_ command name, the customer id and the arguments with
 * pipes. Resync and voice commands come from JSON through companion create methods, which return
 * null for input they cannot use.
 */
package com.vallenex.android.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallenex.android.constants.ItvScreenRemoteKey;
import com.vallenex.android.constants.ItvScreenType;
import com.vallenex.android.multiscreen.messagefactory.PipeMessageFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

/**
 * Wire formats of the multiscreen messages: the pipe commands built for a box on the local network (looked up by
 * name from the device), and the resync and voice commands relayed by the backoffice.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiscreenMessagesTest {

    @Before
    public void setUp() {
        // These fields are static and outlive each test, so they are set again before every one.
        StbManager.customerId = "c1";
        StbManager.deviceName = "Tablet";
        StbManager.deviceType = ItvScreenType.ANDROID_TABLET;
    }

    @Test
    public void boxOnTheLocalNetworkGetsPipeCommands() {
        ItvStbDevice box = new ItvStbDevice();
        box.setIdentifier(InetAddress.getLoopbackAddress());

        // The push string carries the customer, the URL, 12 and 77; the content type LIVE does not
        // appear in it.
        assertEquals("MSE_cmd_PushContent|c1|http://h/a.m3u8|12|77", box.createPushCommand("http://h/a.m3u8", 12, 77, "LIVE"));
        assertEquals("MSE_cmd_PullContent|c1|5", box.createPullCommand(5));
        assertEquals("MSE_cmd_StopPlayback|c1|7", box.createStopCommand(7));
        // The key travels as its enum ordinal, and the argument 1 does not appear in the string.
        assertEquals("MSE_cmd_RemoteKey|c1|" + ItvScreenRemoteKey.THINK_KEY_PLAY.ordinal(),
                box.createRemoteKeyCommand(ItvScreenRemoteKey.THINK_KEY_PLAY, 1));
        assertEquals("MSE_cmd_Hello|c1|Tablet|ANDROID_TABLET", PipeMessageFactory.newHelloMessage());
    }

    @Test
    public void resyncCommandsAreParsedByType() throws Exception {
        StbManager.ResyncCommand recordings = StbManager.ResyncCommand.Companion.create(
                "{\"resyncType\":15,\"resyncData\":{\"mutation\":{\"content\":\"rec-1\"}}}");
        // resyncType 15 maps to RECORDINGS, and mutation.content gives the changed content id.
        assertEquals(StbManager.ResyncCommand.Type.RECORDINGS, recordings.getType());
        assertEquals("rec-1", recordings.getChangedContentId());

        assertEquals(StbManager.ResyncCommand.Type.PPV,
                StbManager.ResyncCommand.createResyncCommand(StbManager.ResyncCommand.Type.PPV).getType());
        // An unknown type and text that is not JSON both give null rather than an exception.
        assertNull(StbManager.ResyncCommand.Companion.create("{\"resyncType\":99}"));
        assertNull(StbManager.ResyncCommand.Companion.create("not json"));
    }

    @Test
    public void voiceCommandsAreParsed() {
        StbManager.VoiceCommand tune = StbManager.VoiceCommand.Companion.create(
                "{\"action\":\"tune\",\"parameters\":{\"query\":\"News 24\",\"type\":\"Live TV\",\"autoplay\":true}}");
        assertEquals(StbManager.VoiceCommand.VoiceAction.TUNE, tune.getAction());
        assertEquals("News 24", tune.getQuery());
        // The type text "Live TV" maps to LIVE, while an unknown type such as "somewhere" falls
        // back to GENERIC.
        assertEquals(StbManager.VoiceCommand.SearchType.LIVE, tune.getSearchType());
        assertTrue(tune.isAutoplay());

        StbManager.VoiceCommand search = StbManager.VoiceCommand.Companion.create(
                "{\"action\":\"search\",\"parameters\":{\"query\":\"drama\",\"type\":\"somewhere\"}}");
        assertEquals(StbManager.VoiceCommand.SearchType.GENERIC, search.getSearchType());
        // A tune without parameters gives null.
        assertNull(StbManager.VoiceCommand.Companion.create("{\"action\":\"tune\"}"));
    }
}

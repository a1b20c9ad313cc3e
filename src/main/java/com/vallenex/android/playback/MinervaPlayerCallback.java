package com.vallenex.android.playback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Callback sent to a listener during playback events.
 */
public interface MinervaPlayerCallback {

    /**
     * Why 'code' instead of OSMP event notifications you ask?<br>
     * This layer will help us abstract the player in use from the {@link MinervaActivity} and seperate the OSMP library
     * usage to just the managers whenever needed
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Code {

        /**
         * Values are passed as the code argument of onInfo and named by getEventTitle; new codes
         * need a case there or they log as UNKNOWN.
         */
        int BUFFERING_START = 0; //Start of buffering(for pausing UI if neccesary)
        int BUFFERING_END = 1; //End of buffering(for resuming UI if neccesary)
        int RENDER_START = 2;//Start of video projection to output, this should be considered as true start of playback
        int START = 3;//Start of stream(not playback) this should only be used for setting the interface for the current stream(ex. UI controls). To know when the stream really starts see RENDER_START
        int VIDEO_SIZE_CHANGED = 4;//When stream quality changes
        int PAUSE = 5;//Pause notification, sends also for buffering when buffer is bigger that osmp pause buffer
        int RESUME = 6;//Resume notification, sends also for buffering when buffer is bigger that osmp pause buffer
        int STOP = 7;//When stopping a stream
        int OPEN_FINISHED = 8;//When the player finishes opening a stream.
        int PLAY_STATE_CHANGED = 9;//When the play state changes(should be handled just like for pause and resume)
        int SEEK_COMPLETE = 10;//When a stream finishes the seek request
        int AUDIO_START = 11; //When audio is first rendered.
        int TUNE_FINISHED = 12; //When a stream has tuned in.
        int NEW_SURFACE_NEEDED = 13;//When OSMP needs a new surface(For casting)
        int PLAYBACK_RETRY_START = 14;
    }

    /**
     * Readable name for logging only; unknown values map to "Code.UNKNOWN" rather than throwing.
     */
    static String getEventTitle(@Code int code) {
        switch (code) {
            case Code.PLAYBACK_RETRY_START:
                return "Code.PLAYBACK_RETRY_START";
            case Code.NEW_SURFACE_NEEDED:
                return "Code.NEW_SURFACE_NEEDED";
            case Code.TUNE_FINISHED:
                return "Code.TUNE_FINISHED";
            case Code.AUDIO_START:
                return "Code.AUDIO_START";
            case Code.SEEK_COMPLETE:
                return "Code.SEEK_COMPLETE";
            case Code.PLAY_STATE_CHANGED:
                return "Code.PLAY_STATE_CHANGED";
            case Code.OPEN_FINISHED:
                return "Code.OPEN_FINISHED";
            case Code.STOP:
                return "Code.STOP";
            case Code.RESUME:
                return "Code.RESUME";
            case Code.PAUSE:
                return "Code.PAUSE";
            case Code.VIDEO_SIZE_CHANGED:
                return "Code.VIDEO_SIZE_CHANGED";
            case Code.START:
                return "Code.START";
            case Code.RENDER_START:
                return "Code.RENDER_START";
            case Code.BUFFERING_END:
                return "Code.BUFFERING_END";
            case Code.BUFFERING_START:
                return "Code.BUFFERING_START";
            default:
                return "Code.UNKNOWN";
        }
    }

    /**
     * Called after playing is complete (ends normally)
     */
    void onPlayComplete();

    /**
     * Called when some error occurs with the player
     */
    void onError(int what, int extra);

    /**
     * Called after some kind of event has happened on the player
     */
    void onInfo(@Code int code, int extra, int extra2);
}

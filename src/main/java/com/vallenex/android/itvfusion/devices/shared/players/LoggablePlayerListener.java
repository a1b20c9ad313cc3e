/*
 * Wraps another PlayerListener so that every call is logged. Each of its nine callbacks writes one
 * debug line through ItvLog, then passes the same arguments, unchanged, to the wrapped listener.
 * Logging happens first, so the line is written even if the wrapped listener then throws. Messages
 * are formatted with Locale.ROOT so numbers print the same on any device locale.
 */
package com.vallenex.android.itvfusion.devices.shared.players;

import android.view.View;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.PlayableCopy;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.utils.ItvLog;

import java.util.Locale;

public class LoggablePlayerListener implements PlayerListener {
    private static final String TAG = "LoggablePlayerListener";
    /**
     * Must be non-null; every callback calls it after logging.
     */
    private final PlayerListener origin;

    public LoggablePlayerListener(PlayerListener origin) {
        this.origin = origin;
    }

    @Override
    public void onError(PlayableCopy playback, PlayableResource resource, PlayMode mode, int errorCode, Exception errorEvent) {
        // Only the error code is logged, not the exception, but errorEvent still reaches the
        // wrapped listener.
        ItvLog.d(TAG,
            String.format(Locale.ROOT, "onError (mode: %s) (errorCode: %d) (playback: %s) (resource: %s)",
                mode, errorCode, playback, resource)
        );

        origin.onError(playback, resource, mode, errorCode, errorEvent);
    }

    @Override
    public void onFinish(PlayableCopy playback, PlayMode mode) {
        ItvLog.d(TAG,
            String.format(Locale.ROOT, "onFinish (mode: %s) (playback: %s)",
                mode, playback)
        );

        origin.onFinish(playback, mode);
    }

    @Override
    public void onStop(PlayableCopy playback, CommonInfo exitInfo, PlayMode mode, boolean byParentalControl,
                       boolean playbackIsChanging, boolean byUserRequest, int streamDurationMs) {
        // byUserRequest and streamDurationMs are passed on but not logged.
        ItvLog.d(TAG,
            String.format(Locale.ROOT, "onStop (mode: %s) (playback: %s) (exitInfo: %s)(byParentalControl: %s) (playbackIsChanging: %s)",
                mode, playback, exitInfo, byParentalControl, playbackIsChanging)
        );

        origin.onStop(playback, exitInfo, mode, byParentalControl, playbackIsChanging, byUserRequest, streamDurationMs);
    }

    @Override
    public void onStartPlayback(PlayableCopy playback, PlayMode mode, boolean resumed) {
        // The resumed flag is passed on but not logged.
        ItvLog.d(TAG,
            String.format(Locale.ROOT, "onStartPlayback (mode: %s) (playback: %s)",
                mode, playback)
        );

        origin.onStartPlayback(playback, mode, resumed);
    }

    @Override
    public void onPause(PlayableCopy playback, PlayMode mode) {
        ItvLog.d(TAG,
            String.format(Locale.ROOT, "onPause (mode: %s) (playback: %s)",
                mode, playback)
        );

        origin.onPause(playback, mode);
    }

    @Override
    public void onSeek(PlayableCopy playback, PlayMode mode, boolean forward, int seekTimeMs) {
        // The value printed under the label "duration" is seekTimeMs.
        ItvLog.d(TAG,
            String.format(Locale.ROOT, "onSeek (mode: %s) (playback: %s) (forward: %s) (duration: %d)",
                mode, playback, forward, seekTimeMs)
        );

        origin.onSeek(playback, mode, forward, seekTimeMs);
    }

    @Override
    public void onGesture(int gestureType) {
        // Any gesture other than View.FOCUS_UP is logged as FOCUS_DOWN, so FOCUS_LEFT would also
        // read FOCUS_DOWN; the real value is still passed on.
        ItvLog.d(TAG,
            String.format(Locale.ROOT, "onGesture (gesture: %s)", gestureType == View.FOCUS_UP ? "FOCUS_UP" : "FOCUS_DOWN")
        );

        origin.onGesture(gestureType);
    }

    @Override
    public void startPlayback(CommonInfo playable, int screenId, boolean startResumed, boolean restartResumed) {
        // screenId is printed under the label "position", and the two resume flags are not logged.
        ItvLog.d(TAG,
            String.format(Locale.ROOT, "startPlayback (Playable: %s) (position: %s)",
                playable, screenId)
        );

        origin.startPlayback(playable, screenId, startResumed, restartResumed);
    }

    @Override
    public void onPlayerStopEvent(PlayableCopy playable, PlayMode playMode, boolean error, long streamDurationMs) {
        // playMode and the error flag are passed on but not logged.
        ItvLog.d(TAG,
            String.format(Locale.ROOT, "onPlayerStopEvent (Playable: %s) (streamDurationMs: %s)",
                playable, streamDurationMs)
        );

        origin.onPlayerStopEvent(playable, playMode, error, streamDurationMs);
    }
}

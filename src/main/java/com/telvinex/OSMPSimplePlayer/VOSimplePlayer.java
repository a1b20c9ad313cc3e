/*
 * Declares a simple media player contract: media and surface setup, track selection and
 * inspection, listeners, lifecycle and playback control, position queries, and creation of a
 * VOCommonPlayer. The nested types carry the values these methods exchange: State is returned by
 * getPlayerState and passed to onStateChanged, ErrorType goes to onError, and
 * VOSimplePlayerTrackProperty is returned by the property getters.
 */
package com.telvinex.OSMPSimplePlayer;

import android.view.SurfaceView;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPSimplePlayer.models.VOSimplePlayerAudioTrack;
import com.telvinex.OSMPSimplePlayer.models.VOSimplePlayerSubtitleTrack;
import com.telvinex.OSMPSimplePlayer.models.VOSimplePlayerVideoTrack;

import java.util.List;

public interface VOSimplePlayer {

    /**
     * Lifecycle states reported by getPlayerState and through Listener.onStateChanged.
     */
    enum State {
        UNKNOWN,
        PLAYING,
        PAUSED,
        STOPPED,
        DESTROYED;
    }

    /**
     * Failure categories delivered through Listener.onError, one for each setup or playback step
     * named.
     */
    enum ErrorType {
        LICENSE_FAIL,
        INIT_FAIL,
        OPEN_FAIL,
        START_FAIL,
        RESUME_FAIL;
    }

    /**
     * Every callback has an empty default body, so an implementation overrides only the events it
     * needs.
     */
    interface Listener {
        default void onTrackInfoReady() {}

        default void onStateChanged(State state) {}

        default void onBufferingStateChanged(boolean buffering) {}

        default void onError(ErrorType type) {}

        default void onComplete() {}
    }

    /**
     * @param surface external surface
     */
    void setVideoSurfaceView(SurfaceView surface);

    void setMediaItem(VOSimplePlayerMediaItem mediaItem);

    void selectVideo(int videoIndex);

    void selectAudio(int audioIndex);

    void selectSubtitle(int subtitleIndex);

    void selectMultiTracks(int[] trackIndexs, int multiSelectionType);

    void clearSelection();

    void commitSelection();

    int getCurrentVideoIndex();

    int getCurrentAudioIndex();

    int getCurrentSubtitleIndex();

    int getPlayingVideoIndex();

    int getPlayingAudioIndex();

    int getPlayingSubtitleIndex();

    boolean isVideoAvailable(int audioIndex);

    boolean isAudioAvailable(int audioIndex);

    boolean isSubtitleAvailable(int subtitleIndex);

    void setPreferredAudioLanguage(String[] languageCode);

    void setPreferredSubtitleLanguage(String[] languageCode);

    /**
     * The caller passes in the list to fill instead of receiving a new one.
     */
    void fillVideoTrackList(List<VOSimplePlayerVideoTrack> videoTracks);

    void fillAudioTrackList(List<VOSimplePlayerAudioTrack> audioTracks);

    void fillSubtitleTrackList(List<VOSimplePlayerSubtitleTrack> subtitleTracks);

    VOSimplePlayerTrackProperty getVideoProperty(int trackIndex);

    VOSimplePlayerTrackProperty getAudioProperty(int trackIndex);

    VOSimplePlayerTrackProperty getSubtitleProperty(int trackIndex);

    int getVideoCount();

    int getAudioCount();

    int getSubtitleCount();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void removeAllListeners();

    void prepare();

    void suspend();

    void resume();

    void play();

    void pause();

    void stop();

    void setSurfaceChangeFinished();

    State getPlayerState();

    void close();

    void seekTo(long position);

    long getPosition();

    long getMaxPosition();

    long getMinPosition();

    long getDuration();

    boolean isLiveStreaming();

    void destroy();

    VOCommonPlayer createPlayer();

    /**
     * Exposes a track's properties as indexed key and value pairs, with getPropertyCount giving
     * how many pairs there are.
     */
    interface VOSimplePlayerTrackProperty {

        int getPropertyCount();

        String getKey(int index);

        Object getValue(int index);
    }
}

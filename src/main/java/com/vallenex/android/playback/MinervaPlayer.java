package com.vallenex.android.playback;

import android.app.Activity;
import android.view.Surface;
import android.view.View;

import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.models.PlayerAnalyticsEntry;
import com.vallenex.android.utils.async.Promise;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Defines player interface wrapping the used OSMP player by the {@link MinervaActivity}.
 *
 */
public interface MinervaPlayer {

    /**
     * Possible states when suspending playback.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SuspendMode {}

    int SUSPEND_KEEP_AUDIO = 1; //pause video
    int SUSPEND_KEEP_STREAM = 2; //pause audio
    int SUSPEND_ALL = 3;


    /**
     * Formats a DRM error code for logs as "code - NAME" for the three known DRM codes, otherwise
     * just the number.
     */
    @SuppressWarnings("unused")
    static String getDrmErrorName(int code) {
        String name;
        switch (code) {
            case ERROR_DEVICE_NOT_IN_WHITE_LIST:
                name = "ERROR_DEVICE_NOT_IN_WHITE_LIST";
                break;
            case ERROR_DEVICE_ROOTED:
                name = "ERROR_DEVICE_ROOTED";
                break;
            case ERROR_ASSET_NOT_ALLOWED_ON_DEVICE:
                name = "ERROR_ASSET_NOT_ALLOWED_ON_DEVICE";
                break;
            default:
                // null marks an unknown code, so the caller falls back to the bare number.
                name = null;
                break;
        }

        if (name != null) {
            return code + " - " + name;
        } else {
            return String.valueOf(code);
        }
    }

    boolean isActive();

    Activity getActivity();

    boolean isLiveTv();

    /**
     * Does start (tuning/open) of the current playable. This is similar to the {@link #resume()} except that it checks the deviceStatus etc.
     * Executed when the user resumes the activity or the activity becomes visible to the user for the first time.
     */
    void start();

    boolean isTrickPlayAllowed();

    boolean isTrickPlayActionAllowed(int trickPlayMode);

    boolean isTrickPlayInRestartStreamAllowed();

    boolean isRestartTvStream();

    boolean isMuted();

    void mute();

    void unmute();

    void setVolume(float volume);

    /**
     * Stops playback
     *
     * @param destroy Should we keep 'Bookmark' as a current stream
     */
    void stopPlayback(boolean destroy);

    void cancelPlaybackRequest();

    void destroyPlayer();

    void uninitPlayer();

    ItvPlayableObject pullPlayable();
    /**
     * called when onFullScreenChange
     */
    void onFullscreenModeChanged();

    void onUserSeekStarted();

    void onUserSeekPositionChanged(long position);

    void onUserSeekFinished(boolean success);

    void onAC3PreferredChanged(boolean enabled);

    /**
     * On reinitialization of the player, because we are showing different number of tracks we
     * need to update their selected positions.
     */
    void updateLanguages();

    void checkPreferredLanguages();

    /**
     * Returns both the virtual track name and the real track name
     */
    String[] getAudioTracks();

    /**
     * Returns both the virtual track name and the real track name
     */
    String[] getSubtitleTracks();

    int getSelectedAudioTrack();

    int getSelectedSubtitleTrack();

    void setSelectedAudioTrack(Track audioTrack);

    void setShowText(TrackUtils.ShowText settings);

    TrackUtils.ShowText getShowText();

    void setSelectedSubtitleTrack(Track subtitleTrack);


    boolean hasAudioTracks();

    Track[] getAudioOptions();

    boolean hasSubtitleTracks();

    Track[] getSubtitleOptions();

    long getPlayerDuration();

    long getTuneInPosition();

    void updateBookmark();

    int getLiveTVPosition();

    /**
     * Returns the current position of the player
     *
     * @return the current position
     */
    long getCurrentPosition();

    /**
     * Used by the thumbnail requester both to size batches and to bound the request ranges.
     */
    long getDuration();

    long getBufferedPosition();

    /**
     * Position in milliseconds.
     */
    void seekTo(long milliSec);

    /**
     * Calling this will resume playback of the player.
     * If the player was muted, calling resume will unmute the player.
     * Playing a restart platform also resumes the player.
     */
    void resume();

    /**
     * All subclasses should pause the player by overriding this. Note the player will also be paused when
     * {@link #suspend(int)} is called. Pausing still shows the current video frame or the 'paused' frames(in case of chromecast)
     * while suspending doesn't.
     */
    void pause();

    /**
     * Suspends the player, usually used when proceeding to background or instead of pause when casting.<br>
     * <b>Note:</b> this is the same with pause but all resources are freed(except for the chromecast player which
     * will be using recources, as it is it needs current y-frames data which it receives from OSMP player).
     * It also keeps crash reporter going.
     * It also allows us to use less memory if we aren't using the osmp player and let the garbage collector
     * do its work.
     */
    void suspend(int suspendMode);

    void onAttach(Activity activity);
    /**
     * Sets the stream.
     */
    void setVideo(CommonInfo commonInfo, PlayableResource playableResource, PlayMode mode, long position, boolean liveResumeOffset, boolean ignoreBookmark, Promise<PlayableResource> callback);

    /**
     * Tells the minervaplayer to setVideo the render surface.
     * Note: setVideoSurface() should be called immediately after setDataSource()
     *
     * @param surface the surface to use for display surface
     */
    void setVideoSurface(Surface surface);

    View getSubtitleView();

    Exception getErrorDetails();

    /**
     * Removes all listeners from the current instance that have been added with
     * {@link #addPlayerListener(MinervaPlayerCallback )}
     *
     * @param listener The listener to be removed
     */
    void removePlayerListener(MinervaPlayerCallback listener);

    /**
     * Adds a player listener for the current instance of the player. This is also singleton so the
     * listeners are <b>not</b> removed when {@link #onAttach(Activity)} is called!.
     *
     * @param listener the listener to be added
     */
    void addPlayerListener(MinervaPlayerCallback listener);

    /**
     * Check if we are playing an asset
     */
    boolean isPlaying();

    boolean isPaused();

    boolean isBuffering();

    boolean isPrepared();


    boolean isPlayerSessionTimeoutResume();

    void setIsPlayerSessionTimeoutResume(boolean isResumedAfterSessionTimeout);

    void setIgnoreBookmark(boolean ignoreBookmark);

    void setSeekData(SeekData seekData);

    boolean isSeekEnabled();

    SeekData getSeekData();

    /**
     * Determines if the user will need to see thumb seekbar
     */
    boolean showThumbnails();

    /**
     * Thumbnail images as raw byte arrays, one per entry.
     */
    byte[][] getThumbnailsData();

    void setVideoAspectRatio(float ratio);

    void zoomIn();

    void zoomOut();

    /**
     * Sets the video size for scaling purposes
     *
     * @param videoSize For ex. see {@link VOCommonPlayer#VO_VME_MODE_NORMAL}
     */
    void setVideoSizing(int videoSize);

    /**
     * Lets the minervaPlayer know if device on back or home state
     * this is used for Chromecast to understand if we are not in the stream itself
     *
     * @return
     */
    boolean canStopVideoOnActivityStop();


    /**
     * Minerva Player console data variable
     */
    String getMediaMelon();
    String getPlayerVersion();
    String getDrmVersion();

    void setThumbnailListener(ThumbnailListener thumbnailListener);

    /**
     * Lets the system know if it supports changing playback speed dynamically, this is for example useful when
     * casting.
     * @return true if supported, false otherwise.
     */
    boolean supportsPlaybackSpeed();

    /**
     * Sets the playback speed.
     * @param speed the speed to set.
     */
    void setPlaybackSpeed(float speed);

    /**
     * Gets the current requested resource.
     *
     * @return the current requested resource or null if none is yet set.
     */
    CommonInfo getCurrentContent();

    /**
     * Gets the previous PlayMode (if one) it is only set in fullscreen exit
     */
    PlayMode getPreviousMode();

    /**
     * Gets the current operating playable mode
     */
    PlayMode getMode();

    CommonInfo getPreviousContent();

    void setDetailsObject(CommonInfo commonInfo);

    void setAnalyticsListener(AnalyticsListener analyticsListener);

    void updateTargetLatency();

    /**
     * Gives access to the offline download component of this player.
     */
    PlayerContentDownloader getPlayerContentDownloader();

    /**
     * seekPositionSec is in seconds, while the player's positions elsewhere are in milliseconds.
     */
    interface ThumbnailListener {
        void thumbnailReceived(int seekPositionSec, byte[] thumbnailData);
    }

    interface AnalyticsListener {
        void onAnalyticsEvent(List<PlayerAnalyticsEntry> entry);
    }








    /*
        Constants regarding errors.
     */
    /**
     * -1 parentally restricted
     * -2 prm=408
     * -3 generic
     */
    int ERROR_PARENTALLY_RESTRICTED = -1;
    /**
     * Negative codes are app-defined errors; the positive codes below them are DRM-related and are
     * named by getDrmErrorName.
     */
    int ERROR_PRM_CONCURRENCY = -2;
    int ERROR_GENERIC = -3;

    /**
     * Only these first three codes get a name in getDrmErrorName; 49 and 50 are printed as plain
     * numbers.
     */
    int ERROR_DEVICE_NOT_IN_WHITE_LIST = 35;
    int ERROR_DEVICE_ROOTED = 47;
    int ERROR_ASSET_NOT_ALLOWED_ON_DEVICE = 48;
    int ERROR_NO_INTERNET_OR_NETWORK_CONNECTION = 49;
    int ERROR_SERVICE_UNAVAILABLE = 50;

    /**
     * Live purchase and codec codes sit just below 100000 so they stay apart from the small DRM
     * codes.
     */
    int ERROR_LIVE_PROGRAM_NOT_PURCHASED = 100_000 - 9; //99991

    int ERROR_LIVE_PROGRAM_PURCHASED = 100_000 - 8; //99992

    int ERROR_LIVE_PROGRAM_PURCHASE_LIMIT_EXCEEDED = 100_000 - 7; //99993
    int ERROR_CODEC_NOT_SUPPORT = 100_000 - 10; //99990
}

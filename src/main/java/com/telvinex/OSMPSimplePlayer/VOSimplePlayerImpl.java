/*
 * Wraps one engine player object behind the simpler VOSimplePlayer interface and turns the
 * engine's numbered callbacks into listener calls. The constructor creates the engine through the
 * overridable createPlayer, initialises it with the native library path, and registers an event
 * listener. If init succeeds, it also loads a device capability file and license content. The
 * expected order is setMediaItem, then setVideoSurfaceView, then prepare. prepare opens the source
 * asynchronously, and the open-finished callback starts playback by itself. A play-complete
 * callback notifies listeners and then stops and closes the engine. Track list and selection
 * methods read the engine live on each call.
 */
package com.telvinex.OSMPSimplePlayer;

import android.content.Context;
import android.view.SurfaceView;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.VOOSMPMultiViewsUtils;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.telvinex.OSMPSimplePlayer.models.VOSimplePlayerAudioTrack;
import com.telvinex.OSMPSimplePlayer.models.VOSimplePlayerSubtitleTrack;
import com.telvinex.OSMPSimplePlayer.models.VOSimplePlayerVideoTrack;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class VOSimplePlayerImpl implements VOSimplePlayer {
    protected Context mContext;
    /**
     * A CopyOnWriteArrayList lets a listener add or remove listeners from inside a callback
     * without a ConcurrentModificationException, because each for-each loop walks a snapshot of
     * the list.
     */
    protected List<VOSimplePlayer.Listener> mListeners;
    /**
     * The engine that every VOSimplePlayer call is forwarded to; it is set once in the constructor
     * from createPlayer.
     */
    protected VOCommonPlayer mPlayer;

    /**
     * Only prepare reads this, through getUrl, so it must be set before prepare is called or
     * prepare throws a NullPointerException.
     */
    protected VOSimplePlayerMediaItem mMediaItem;

    /**
     * Kept so resume can hand the same surface back to the engine; it stays null until
     * setVideoSurfaceView is called.
     */
    protected SurfaceView mSurfaceView;

    public VOSimplePlayerImpl(Context context) {
        mContext = context;
        mListeners = new CopyOnWriteArrayList<>();
        // This runs inside the constructor, so an override of createPlayer in a subclass executes
        // before that subclass's own field initializers have run.
        mPlayer = createPlayer();

        String soDir = VOOSMPMultiViewsUtils.getUserNativeLibPath(mContext);
        // The trailing slash lets the capability file name be appended directly when its path is
        // built after a successful init.
        String sDir = VOOSMPMultiViewsUtils.getUserPath(mContext) + "/";
        VOOSMPType.VO_OSMP_PLAYER_ENGINE engine = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
        VOOSMPInitParam param = new VOOSMPInitParam();
        param.setContext(mContext);
        param.setLibraryPath(soDir);

        // The return code is only checked after the event listener is registered, so the listener
        // is attached whether or not init succeeds.
        VOOSMPType.VO_OSMP_RETURN_CODE ret = mPlayer.init(engine, param);
        mPlayer.setOnEventListener(
                new VOCommonPlayerListener() {
                    @Override
                    public VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object pValue) {
                        // Event ids not listed below are ignored, and every event, handled or not,
                        // is acknowledged with VO_OSMP_ERR_NONE.
                        switch (nID) {
                            case VO_OSMP_CB_PLAY_COMPLETE:
                                for (Listener listener: mListeners) {
                                    listener.onComplete();
                                }

                                // stop and then close run only after every listener has received
                                // onComplete, so listeners still see an open engine during their
                                // callback.
                                stop();
                                close();
                                break;
                            case VO_OSMP_CB_PLAYSTATE_CHANGED:
                                // nParam1 carries the new engine state as an int and is compared
                                // with each state's getValue(); any state not matched here
                                // produces no onStateChanged call.
                                if (VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_DESTROYED.getValue() == nParam1) {
                                    for (Listener listener: mListeners) {
                                        listener.onStateChanged(State.DESTROYED);
                                    }
                                } else if (VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED.getValue() == nParam1) {
                                    for (Listener listener: mListeners) {
                                        listener.onStateChanged(State.PAUSED);
                                    }
                                } else if (VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING.getValue() == nParam1) {
                                    for (Listener listener: mListeners) {
                                        listener.onStateChanged(State.PLAYING);
                                    }
                                } else if (VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_STOPPED.getValue() == nParam1) {
                                    for (Listener listener: mListeners) {
                                        listener.onStateChanged(State.STOPPED);
                                    }
                                }
                                break;
                            // Video and audio buffering starts share one case, so a stream that
                            // buffers both reports onBufferingStateChanged(true) twice.
                            case VO_OSMP_CB_VIDEO_START_BUFFER:
                            case VO_OSMP_CB_AUDIO_START_BUFFER:
                                for (Listener listener: mListeners) {
                                    listener.onBufferingStateChanged(true);
                                }
                                break;
                            case VO_OSMP_CB_VIDEO_STOP_BUFFER:
                            case VO_OSMP_CB_AUDIO_STOP_BUFFER:
                                for (Listener listener: mListeners) {
                                    listener.onBufferingStateChanged(false);
                                }
                                break;
                            case VO_OSMP_CB_LICENSE_FAIL:
                                for (Listener listener: mListeners) {
                                    listener.onError(ErrorType.LICENSE_FAIL);
                                }
                                break;
                            // prepare opens with the async flag, so the open result arrives here
                            // with nParam1 holding the return code. On success playback starts
                            // without a separate play call. If start fails, listeners get
                            // START_FAIL, and any other open result gives OPEN_FAIL.
                            case VO_OSMP_SRC_CB_OPEN_FINISHED:
                                if (nParam1 == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
                                    VOOSMPType.VO_OSMP_RETURN_CODE eRet = mPlayer.start();
                                    if (eRet != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                                        for (Listener listener: mListeners) {
                                            listener.onError(ErrorType.START_FAIL);
                                        }
                                    }
                                } else {
                                    for (Listener listener: mListeners) {
                                        listener.onError(ErrorType.OPEN_FAIL);
                                    }
                                }
                                break;
                            // A program change is reported as onTrackInfoReady, which is the point
                            // at which the fill*TrackList methods can read new track data.
                            case VO_OSMP_SRC_CB_PROGRAM_CHANGED:
                                for (Listener listener: mListeners) {
                                    listener.onTrackInfoReady();
                                }
                                break;
                        }
                        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
                    }

                    @Override
                    public VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID, int nParam1, int nParam2, Object pValue) {
                        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
                    }
                }
        );
        if (ret == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            // These setup steps run only when init returned VO_OSMP_ERR_NONE. The path built next
            // joins the user path with cap.xml, and that file is given to the engine as its device
            // capability file.
            VOOSMPMultiViewsUtils.copyFile(mContext, "cap.xml", "cap.xml");
            String sCapPath = sDir + "cap.xml";
            mPlayer.setDeviceCapabilityByFile(sCapPath);
            mPlayer.setLicenseContent(VOOSMPMultiViewsUtils.readAsset(mContext, "voVidDec.dat"));
            mPlayer.enableLiveStreamingDVRPosition(false);
        } else {
            // Only listeners already in the list are notified, and the error is reported from
            // inside the constructor.
            for (Listener listener: mListeners) {
                listener.onError(ErrorType.INIT_FAIL);
            }
        }
    }

    /************************
     * VOSimplePlayer
     ************************/

    @Override
    public void addListener(VOSimplePlayer.Listener listener) {
        // Adding the same listener twice keeps both entries, so it receives every callback twice;
        // remove drops only one entry per call.
        mListeners.add(listener);
    }

    @Override
    public void removeListener(VOSimplePlayer.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void removeAllListeners() {
        mListeners.clear();
    }

    @Override
    public void setMediaItem(VOSimplePlayerMediaItem mediaItem) {
        // Stored only; the engine is not touched until prepare.
        mMediaItem = mediaItem;
    }

    @Override
    public void setVideoSurfaceView(SurfaceView view) {
        // Remembered as well as passed to the engine, because resume needs it again later.
        mSurfaceView = view;
        mPlayer.setView(view);
    }

    @Override
    public void setSurfaceChangeFinished() {
        mPlayer.setSurfaceChangeFinished();
    }

    @Override
    public void prepare() {
        // Auto-detected format with the async open flag means prepare returns before the source is
        // open, and the outcome arrives as VO_OSMP_SRC_CB_OPEN_FINISHED.
        VOOSMPType.VO_OSMP_SRC_FORMAT format = VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
        VOOSMPType.VO_OSMP_SRC_FLAG flag = VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
        VOOSMPOpenParam openParam = new VOOSMPOpenParam();

        // The two software decoder flags are OR-ed into one bit mask so both video and audio use
        // software decoding.
        openParam.setDecoderType(VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue() | VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());

        /*** Low Latency mode ***/
        mPlayer.setInitialBufferingTime(2500);
        // These buffering values, low latency mode and the configuration string are all applied
        // before open is called.
        mPlayer.setPlaybackBufferingTime(5000);
        mPlayer.setMaxBufferingTime(10000);
        mPlayer.enableLowLatencyMode(true);
        // The configuration is passed as a JSON object string with one key.
        mPlayer.addConfiguration("{\"DisableDVB_LL\":\"true\"} ");

        // A synchronous open failure is reported here. A failure that only shows up asynchronously
        // is reported from the OPEN_FINISHED case. Both are reported as OPEN_FAIL.
        if (mPlayer.open(mMediaItem.getUrl(), flag, format, openParam) != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            for (Listener listener: mListeners) {
                listener.onError(ErrorType.OPEN_FAIL);
            }
        }
    }

    @Override
    public void suspend() {
        mPlayer.suspend(false);
    }

    @Override
    public void resume() {
        // Without a stored surface the engine is not resumed and listeners get RESUME_FAIL
        // instead.
        if (mSurfaceView != null) {
            mPlayer.resume(mSurfaceView);
        } else {
            for (Listener listener: mListeners) {
                listener.onError(ErrorType.RESUME_FAIL);
            }
        }
    }

    @Override
    public void destroy() {
        mPlayer.destroy();
    }

    @Override
    public void play() {
        // Needed only after pause or stop, because the first start happens by itself when the
        // async open finishes.
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public void close() {
        mPlayer.close();
    }

    @Override
    public long getMinPosition() {
        return mPlayer.getMinPosition();
    }

    @Override
    public long getPosition() {
        return mPlayer.getPosition();
    }

    @Override
    public long getMaxPosition() {
        return mPlayer.getMaxPosition();
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public void seekTo(long position) {
        // Seeking maps directly to the engine's setPosition, using the same position units that
        // getPosition returns.
        mPlayer.setPosition(position);
    }

    @Override
    public boolean isLiveStreaming() {
        return mPlayer.isLiveStreaming();
    }

    @Override
    public State getPlayerState() {
        // The four engine states with a matching State are mapped one to one, and every other
        // engine state becomes UNKNOWN.
        switch (mPlayer.getPlayerState()) {
            case VO_OSMP_STATE_PLAYING:
                return State.PLAYING;
            case VO_OSMP_STATE_PAUSED:
                return State.PAUSED;
            case VO_OSMP_STATE_STOPPED:
                return State.STOPPED;
            case VO_OSMP_STATE_DESTROYED:
                return State.DESTROYED;
            default:
                return State.UNKNOWN;
        }
    }

    /************************
     * Public methods
     ************************/

    public void fillVideoTrackList(List<VOSimplePlayerVideoTrack> trackList) {
        // A null list is ignored. Any other list is cleared and refilled, with a synthetic Auto
        // entry first. So engine video track i lands at list index i + 1, and for example engine
        // track 0 is at index 1.
        if (trackList == null) {
            return;
        }

        trackList.clear();

        VOSimplePlayerVideoTrack.Builder builder = new VOSimplePlayerVideoTrack.Builder();
        trackList.add(builder.setDescription("Auto").build());

        String description = "";
        String codec = "";
        String bitRate = "";
        String width = "";
        String height = "";
        // For each track the key/value pairs are scanned by exact key match; other keys are
        // skipped and matched values are cast to String.
        for (int i = 0; i < mPlayer.getVideoCount(); i++) {
            for (int j = 0; j < mPlayer.getVideoProperty(i).getPropertyCount(); j++) {
                switch (mPlayer.getVideoProperty(i).getKey(j)) {
                    case "description":
                        description = (String) mPlayer.getVideoProperty(i).getValue(j);
                        break;
                    case "codec":
                        codec = (String) mPlayer.getVideoProperty(i).getValue(j);
                        break;
                    case "bitrate":
                        bitRate = (String) mPlayer.getVideoProperty(i).getValue(j);
                        break;
                    case "width":
                        width = (String) mPlayer.getVideoProperty(i).getValue(j);
                        break;
                    case "height":
                        height = (String) mPlayer.getVideoProperty(i).getValue(j);
                        break;
                }
            }
            trackList.add(
                    new VOSimplePlayerVideoTrack.Builder()
                            .setDescription(description)
                            .setCodec(codec)
                            .setBitrate(bitRate)
                            .setWidth(width)
                            .setHeight(height)
                            .build()
            );
        }
    }

    public void fillAudioTrackList(List<VOSimplePlayerAudioTrack> trackList) {
        if (trackList == null) {
            return;
        }

        // Unlike the video list there is no Auto entry here, so list index i is engine audio track
        // i.
        trackList.clear();

        String description = "";
        String language = "";
        String audioCodec = "";
        String bitRate = "";
        String channelCount = "";
        for (int i = 0; i < mPlayer.getAudioCount(); i++) {
            for (int j = 0; j < mPlayer.getAudioProperty(i).getPropertyCount(); j++) {
                switch (mPlayer.getAudioProperty(i).getKey(j)) {
                    case "description":
                        description = (String) mPlayer.getAudioProperty(i).getValue(j);
                        break;
                    case "language":
                        language = (String) mPlayer.getAudioProperty(i).getValue(j);
                        break;
                    case "codec":
                        audioCodec = (String) mPlayer.getAudioProperty(i).getValue(j);
                        break;
                    case "bitrate":
                        bitRate = (String) mPlayer.getAudioProperty(i).getValue(j);
                        break;
                    case "channelcount":
                        channelCount = (String) mPlayer.getAudioProperty(i).getValue(j);
                        break;
                }
            }

            trackList.add(
                    new VOSimplePlayerAudioTrack.Builder()
                            .setDescription(description)
                            .setLanguage(language)
                            .setCodec(audioCodec)
                            .setBitrate(bitRate)
                            .setChannelCount(channelCount)
                            .build()
            );
        }
    }

    public void fillSubtitleTrackList(List<VOSimplePlayerSubtitleTrack> trackList) {
        if (trackList == null) {
            return;
        }

        // As with audio, list index i is engine subtitle track i, with no synthetic first entry.
        trackList.clear();

        String description = "";
        String language = "";
        String subtitleType = "";
        for (int i = 0; i < mPlayer.getSubtitleCount(); i++) {
            for (int j = 0; j < mPlayer.getSubtitleProperty(i).getPropertyCount(); j++) {
                switch (mPlayer.getSubtitleProperty(i).getKey(j)) {
                    case "description":
                        description = (String) mPlayer.getSubtitleProperty(i).getValue(j);
                        break;
                    case "language":
                        language = (String) mPlayer.getSubtitleProperty(i).getValue(j);
                        break;
                    case "type":
                        subtitleType = (String) mPlayer.getSubtitleProperty(i).getValue(j);
                        break;
                }
            }

            trackList.add(
                    new VOSimplePlayerSubtitleTrack.Builder()
                            .setDescription(description)
                            .setLanguage(language)
                            .setType(subtitleType)
                            .build()
            );
        }
    }

    /**
     * @param index The video track index
     * @return boolean
     */
    public boolean isVideoAvailable(int index) {
        return mPlayer.isVideoAvailable(index);
    }

    /**
     * @param index The audio track index
     * @return boolean
     */
    public boolean isAudioAvailable(int index) {
        return mPlayer.isAudioAvailable(index);
    }

    /**
     * @param index The subtitle track index
     * @return boolean
     */
    public boolean isSubtitleAvailable(int index) {
        return mPlayer.isSubtitleAvailable(index);
    }

    /**
     * @return The video track index
     */
    public int getPlayingVideoIndex() {
        // Reads from getPlayingAsset, while the getCurrent*Index methods below read from
        // getCurrentSelection instead.
        return mPlayer.getPlayingAsset().getVideoIndex();
    }

    /**
     * @return The audio track index
     */
    public int getPlayingAudioIndex() {
        return mPlayer.getPlayingAsset().getAudioIndex();
    }

    /**
     * @return The subtitle track index
     */
    public int getPlayingSubtitleIndex() {
        return mPlayer.getPlayingAsset().getSubtitleIndex();
    }

    public int getCurrentVideoIndex() {
        return mPlayer.getCurrentSelection().getVideoIndex();
    }

    public int getCurrentAudioIndex() {
        return mPlayer.getCurrentSelection().getAudioIndex();
    }

    public int getCurrentSubtitleIndex() {
        return mPlayer.getCurrentSelection().getSubtitleIndex();
    }

    public int getVideoCount() {
        return mPlayer.getVideoCount();
    }

    public int getAudioCount() {
        return mPlayer.getAudioCount();
    }

    public int getSubtitleCount() {
        return mPlayer.getSubtitleCount();
    }

    public VOSimplePlayerTrackProperty getVideoProperty(int index) {
        // The returned object holds no copy of the data; each of its calls queries the engine
        // again by index, so it reflects the engine's state at call time.
        return new VOSimplePlayerTrackProperty() {
            @Override
            public int getPropertyCount() {
                return mPlayer.getVideoProperty(index).getPropertyCount();
            }

            @Override
            public String getKey(int keyIndex) {
                return mPlayer.getVideoProperty(index).getKey(keyIndex);
            }

            @Override
            public Object getValue(int keyIndex) {
                return mPlayer.getVideoProperty(index).getValue(keyIndex);
            }
        };
    }

    public VOSimplePlayerTrackProperty getAudioProperty(int index) {
        return new VOSimplePlayerTrackProperty() {
            @Override
            public int getPropertyCount() {
                return mPlayer.getAudioProperty(index).getPropertyCount();
            }

            @Override
            public String getKey(int keyIndex) {
                return mPlayer.getAudioProperty(index).getKey(keyIndex);
            }

            @Override
            public Object getValue(int keyIndex) {
                return mPlayer.getAudioProperty(index).getValue(keyIndex);
            }
        };
    }

    public VOSimplePlayerTrackProperty getSubtitleProperty(int index) {
        return new VOSimplePlayerTrackProperty() {
            @Override
            public int getPropertyCount() {
                return mPlayer.getSubtitleProperty(index).getPropertyCount();
            }

            @Override
            public String getKey(int keyIndex) {
                return mPlayer.getSubtitleProperty(index).getKey(keyIndex);
            }

            @Override
            public Object getValue(int keyIndex) {
                return mPlayer.getSubtitleProperty(index).getValue(keyIndex);
            }
        };
    }

    /**
     * @param index The index of video track
     */
    public void selectVideo(int index) {
        mPlayer.selectVideo(index);
    }

    /**
     * @param index The index of audio track
     */
    public void selectAudio(int index) {
        mPlayer.selectAudio(index);
    }

    /**
     * @param index The index of subtitle track
     */
    public void selectSubtitle(int index) {
        mPlayer.selectSubtitle(index);
    }

    /**
     * @param indexes The index of the track for those you want to select.
     * @param groupType The track group type
     */
    public void selectMultiTracks(int[] indexes, int groupType) {
        // The indexes array and groupType are forwarded unchanged to the engine.
        mPlayer.selectMultiTracks(indexes, groupType);
    }

    public void commitSelection() {
        mPlayer.commitSelection();
    }

    public void clearSelection() {
        mPlayer.clearSelection();
    }

    /**
     * @param languages The order of audio language priority.
     */
    public void setPreferredAudioLanguage(String[] languages) {
        mPlayer.setPreferredAudioLanguage(languages);
    }

    /**
     * @param languages The order of subtitle language priority.
     */
    public void setPreferredSubtitleLanguage(String[] languages) {
        mPlayer.setPreferredSubtitleLanguage(languages);
    }

    /**
     * The constructor calls this exactly once, before init, and any engine it returns is
     * initialised and driven the same way.
     */
    public VOCommonPlayer createPlayer() {
        /* Override this to use your own VOCommonPlayer implementation */
        return new VOCommonPlayerImpl();
    }
}

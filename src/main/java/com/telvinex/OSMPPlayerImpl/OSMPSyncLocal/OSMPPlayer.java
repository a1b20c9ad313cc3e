/*
 * Wraps a VOCommonPlayer engine as a simpler player with a URL, transport controls and a coarse
 * LocalSyncPlayerState. The constructor initialises the engine with the resolved native library
 * path, a capability file copied from assets and the bytes of an asset. It also installs one
 * engine listener that fans every event out to the adapters created by addListener. Callers set
 * the URL with setUrl and then call prepare, which opens the stream asynchronously; playback
 * starts on its own when the open-finished event reports success. Each adapter turns buffering,
 * completion and play-state events into listener calls and records the latest state for
 * getPlayerState.
 */
package com.telvinex.OSMPPlayerImpl.OSMPSyncLocal;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.util.ArrayList;
import java.util.List;

public class OSMPPlayer {

    /**
     * Engine instance that release sets to null on a background thread. Most methods return early,
     * or return zero or false, when it is null.
     */
    private VOCommonPlayer mPlayer;
    private static final String TAG = "OSMPPlayer";
    private String mUrl;
    private Context mContext;
    /**
     * Adapters created by addListener. MyVOCommonPlayerListener forwards each engine event to all
     * of them in insertion order.
     */
    private List<VOCommonPlayerListener> mVOCommonPlayerListeners;
    /**
     * Last state written by any adapter; it stays null until the first mapped event arrives.
     */
    private LocalSyncPlayerState mLocalSyncPlayerState;

    public OSMPPlayer(Context context) {

        mContext = context;
        mPlayer = new VOCommonPlayerImpl();
        mVOCommonPlayerListeners = new ArrayList<>();
        String lib = LocalSyncFileUtil.getUserNativeLibPath(mContext);
        String pathStr = LocalSyncFileUtil.getUserPath(mContext);

        String dataSourcePath = pathStr + "/";

        VO_OSMP_PLAYER_ENGINE mCurrentType = VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
        VOOSMPInitParam initParam = new VOOSMPInitParam();
        initParam.setContext(mContext);
        initParam.setLibraryPath(lib);
        VO_OSMP_RETURN_CODE nRet = mPlayer.init(mCurrentType, initParam);

        mPlayer.setOnEventListener(new MyVOCommonPlayerListener());

        // On init failure the code is only logged through onError and the constructor returns
        // early. The capability file and asset bytes are then never applied, and mPlayer stays
        // non-null.
        if (nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            Log.v(TAG, "MediaPlayer is created.");
        } else {
            onError(mPlayer, nRet.getValue(), 0);
            return;
        }

        // The asset is copied into the data directory first because the engine is given a file
        // path, dataSourcePath + "cap.xml", rather than the asset contents.
        LocalSyncFileUtil.copyFile(mContext, "cap.xml", "cap.xml");
        String capPath = dataSourcePath + "cap.xml";
        mPlayer.setDeviceCapabilityByFile(capPath);

        // readAsset throws a RuntimeException if the asset cannot be read, and that exception
        // propagates out of the constructor.
        byte[] licenseContent = LocalSyncFileUtil.readAsset(mContext, "voVidDec.dat");
        mPlayer.setLicenseContent(licenseContent);
        mPlayer.enableLiveStreamingDVRPosition(false);
    }

    public void setView(View view) {
        if (mPlayer != null) {
            mPlayer.setView(view);
        }
    }

    public void setSurface(Surface surface) {
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    public VOCommonPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Each call wraps the listener in its own engine adapter, so adding the same listener twice
     * delivers every state change twice. No method removes an adapter.
     */
    public void addListener(final LocalSyncPlayerEventListener listener) {

        mVOCommonPlayerListeners.add(new VOCommonPlayerListener() {

            @Override
            public VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nID, int param1, int param2, Object param3) {

                switch (nID) {

                    // Audio and video buffering events both map to one state, so a stream with
                    // both tracks can report BUFFERING or PLAYING twice in a row.
                    case VO_OSMP_CB_AUDIO_START_BUFFER:
                    case VO_OSMP_CB_VIDEO_START_BUFFER:
                        listener.onPlaybackStateChanged(LocalSyncPlayerState.COMBO_STATE_BUFFERING);
                        mLocalSyncPlayerState = LocalSyncPlayerState.COMBO_STATE_BUFFERING;
                        break;

                    case VO_OSMP_CB_AUDIO_STOP_BUFFER:
                    case VO_OSMP_CB_VIDEO_STOP_BUFFER:
                        listener.onPlaybackStateChanged(LocalSyncPlayerState.COMBO_STATE_PLAYING);
                        mLocalSyncPlayerState = LocalSyncPlayerState.COMBO_STATE_PLAYING;
                        break;

                    case VO_OSMP_CB_LICENSE_FAIL:
                        onError(mPlayer, nID.getValue(), 0);
                        break;

                    // Completion stops and closes the stream before notifying, so a new prepare is
                    // needed to play again. With several adapters, each one runs stop and close.
                    case VO_OSMP_CB_PLAY_COMPLETE:
                        mPlayer.stop();
                        mPlayer.close();
                        listener.onPlaybackStateChanged(LocalSyncPlayerState.COMBO_STATE_ENDED);
                        mLocalSyncPlayerState = LocalSyncPlayerState.COMBO_STATE_ENDED;
                        break;

                    // Second half of prepare: param1 carries the open's return code. On success,
                    // start is called here, so callers need not call play after prepare.
                    case VO_OSMP_SRC_CB_OPEN_FINISHED: // handle the async open
                        Log.v("VOCommonPlayerListener", "Async Open Finished...");
                        if (param1 == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
                            Log.v("VOCommonPlayerListener", "MediaPlayer is opened (async open).");
                            VO_OSMP_RETURN_CODE nRetCode = mPlayer.start();
                            if (nRetCode == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                                Log.v("VOCommonPlayerListener", "MediaPlayer run.");
                            } else {
                                onError(mPlayer, nRetCode.getValue(), 0);
                            }
                        } else {
                            onError(mPlayer, param1, 0);
                        }
                        break;

                    // Only the PAUSED, PLAYING and STOPPED engine states produce a notification.
                    // The other listed states and any unknown value are ignored.
                    case VO_OSMP_CB_PLAYSTATE_CHANGED:
                        if (VO_OSMP_STATE.VO_OSMP_STATE_DESTROYED.getValue() == param1) {
                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZED.getValue() == param1) {
                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_MAX.getValue() == param1) {
                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_OPENED.getValue() == param1) {
                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_OPENING.getValue() == param1) {
                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_PAUSED.getValue() == param1) {
                            listener.onPlaybackStateChanged(LocalSyncPlayerState.COMBO_STATE_PAUSE);
                            mLocalSyncPlayerState = LocalSyncPlayerState.COMBO_STATE_PAUSE;
                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_PLAYING.getValue() == param1) {
                            listener.onPlaybackStateChanged(LocalSyncPlayerState.COMBO_STATE_PLAYING);
                            mLocalSyncPlayerState = LocalSyncPlayerState.COMBO_STATE_PLAYING;
                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_STOPPED.getValue() == param1) {
                            listener.onPlaybackStateChanged(LocalSyncPlayerState.COMBO_STATE_IDLE);
                            mLocalSyncPlayerState = LocalSyncPlayerState.COMBO_STATE_IDLE;
                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED.getValue() == param1) {
                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED.getValue() == param1) {
                        }
                        break;
                    default:
                        break;
                }
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            }

            @Override
            public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID, int param1, int param2, Object param3) {
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            }
        });

    }

    /**
     * Requires setUrl first, since mUrl is passed to open. The open is asynchronous, auto-detects
     * the format and requests software video and audio decoding by OR-ing the two decoder type
     * values.
     */
    public void prepare() {

        VO_OSMP_SRC_FORMAT nType = VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;

        // open asynchronously; the result arrives as VO_OSMP_SRC_CB_OPEN_FINISHED
        VO_OSMP_SRC_FLAG nFlag = VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
        VOOSMPOpenParam param = new VOOSMPOpenParam();
        param.setDecoderType(VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()
                | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue()
                );
        VO_OSMP_RETURN_CODE nRet = mPlayer.open(mUrl, nFlag, nType, param);
        if (nRet == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            Log.v(TAG, "MediaPlayer is Opened (Async Open).");
        } else {
            // notice the return code
            onError(mPlayer, nRet.getValue(), 0);
        }

        // initial buffer time is the duration you should cache before play
        mPlayer.setInitialBufferingTime(5000);
        // playback buffer time is the duration you should cache if buffer empty during the playback.
        mPlayer.setPlaybackBufferingTime(5000);
        // The three buffering settings are applied after open is issued, even when open reported
        // an error. The maximum, 10000, is twice the other two values.
        mPlayer.setMaxBufferingTime(10000);
    }

    public void play() {
        if (null == mPlayer) {
            return;
        }

        mPlayer.start();
    }

    public void pause() {
        if (null == mPlayer) {
            return;
        }

        mPlayer.pause();
    }

    /**
     * Passes the position straight to setPosition, with no clamping to getLeftPosition or
     * getRightPosition here.
     */
    public void seekTo(long newPosition) {
        if (null == mPlayer) {
            return;
        }

        mPlayer.setPosition(newPosition);
    }

    /**
     * Only the audio playback speed is set on the engine.
     */
    public void setSpeed(float speed) {
        if (null == mPlayer) {
            return;
        }

        mPlayer.setAudioPlaybackSpeed(speed);
    }

    /**
     * Calling close after stop releases the opened stream, so playing again requires prepare.
     */
    public void stop() {
        if (null == mPlayer) {
            return;
        }
        mPlayer.stop();

        // close the stream
        mPlayer.close();
    }

    /**
     * Destruction runs on a new thread so the caller is not blocked. mPlayer becomes null only
     * after destroy returns, so calls made in between still reach the engine.
     */
    public void release() {
        if (null == mPlayer) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                mPlayer.destroy();
                mPlayer = null;
            }
        }.start();
    }

    public boolean isLive() {
        if (null == mPlayer) {
            return false;
        }

        return mPlayer.isLiveStreaming();
    }

    public boolean isPlaying() {

        if (null == mPlayer) {
            return false;
        }

        VO_OSMP_STATE state = mPlayer.getPlayerState();
        return state == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING ? true : false;
    }

    /**
     * Together with getRightPosition this gives the seekable range. For live streams it runs from
     * getMinPosition to getMaxPosition; otherwise it runs from getMinPosition to getDuration.
     */
    public long getLeftPosition() {
        if (null == mPlayer) {
            return 0;
        }

        return mPlayer.getMinPosition();
    }

    public long getCurrentPosition() {
        if (null == mPlayer) {
            return 0;
        }

        return mPlayer.getPosition();
    }

    public long getRightPosition() {
        if (null == mPlayer) {
            return 0;
        }

        // A live stream's right edge moves, so the engine's maximum position is used instead of
        // the duration.
        if (isLive()) {
            return mPlayer.getMaxPosition();
        }

        return mPlayer.getDuration();
    }

    /**
     * For live streams this returns the engine's PTS-based position; otherwise it returns the
     * ordinary playback position.
     */
    public long getPTSPosition() {
        if (null == mPlayer) {
            return 0;
        }

        if (mPlayer.isLiveStreaming()) {
            return mPlayer.getPTSPosition();
        }

        return mPlayer.getPosition();
    }

    /**
     * Ignored after release. The URL is only stored here and takes effect at the next prepare.
     */
    public void setUrl(String url) {
        if (null == mPlayer) {
            return;
        }
        mUrl = url;
    }

    /**
     * May return null before any mapped event has arrived. The value reflects the last adapter
     * that ran and does not query the engine.
     */
    public LocalSyncPlayerState getPlayerState() {
        return mLocalSyncPlayerState;
    }

    public void onSurfaceChanged() {
        // Like the other methods, this does nothing once the player has been released.
        if (null == mPlayer) {
            return;
        }
        mPlayer.setSurfaceChangeFinished();
    }

    public void suspend(boolean s) {
        if (null == mPlayer) {
            return;
        }

        mPlayer.suspend(s);
    }

    public void resume(Object o) {
        if (null == mPlayer) {
            return;
        }

        mPlayer.resume(o);
    }

    /**
     * Only logs the codes. No caller in this class uses the boolean result, and no
     * LocalSyncPlayerEventListener is told about errors.
     */
    public boolean onError(VOCommonPlayer pp, int what, int extra) {
        String strMsg = "Error message, what is " + what + " extra is " + extra;
        Log.v(TAG, strMsg);
        return true;
    }

    /**
     * The single listener registered with the engine. It forwards each event and sync event to
     * every adapter and always returns success to the engine, ignoring the adapters' return codes.
     */
    private class MyVOCommonPlayerListener implements VOCommonPlayerListener {
        @Override
        public VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nEventID, int nParam1, int nParam2, Object nParam3) {

            for (int i = 0; i < mVOCommonPlayerListeners.size(); i++) {
                VOCommonPlayerListener listener = mVOCommonPlayerListeners.get(i);
                listener.onVOEvent(nEventID, nParam1, nParam2, nParam3);
            }

            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        @Override
        public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nEventID, int nParam1, int nParam2,
                                                 Object nParam3) {

            for (int i = 0; i < mVOCommonPlayerListeners.size(); i++) {
                VOCommonPlayerListener listener = mVOCommonPlayerListeners.get(i);
                listener.onVOSyncEvent(nEventID, nParam1, nParam2, nParam3);
            }

            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    }
}

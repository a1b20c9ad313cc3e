/*
 * Keeps a single tracker that records play time, play count and stream status and reports them to
 * the server from a background worker thread. A TrackingInfoProvider holds the state shared
 * between callers and the worker: counters, stream status, current resource, playback session id
 * and token, position and duration. requestStream, releaseStream and updateStreamPauseStatus
 * change that state and then call runOnce to trigger a send. Each send either posts the counters
 * through the edge manager or, for PRM servers, runs a concurrency check after the session's
 * home() promise delivers a ManagerHolder. Either path can report a forbidden stream to a weakly
 * held listener on the main thread. instantiate must run once on the main thread before
 * getInstance, and release stops the loop and clears the instance.
 */
package com.vallenex.android.backoffice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.PRMManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.Singleton;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.IdTitle;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class used for recording and later sending tracking data to server.
 * It starts a background thread on {@linkplain #instantiate(Context, TrackingInfoProvider, SessionDataManager, ItvEdgeManager, boolean)}
 * and runs until {@linkplain #release()}
 * <p>
 * You can notify thread to send data by calling {@linkplain TrackingThread#runOnce()}
 */
public class TrackingDataManager implements Singleton {
    /**
     * Keys are built as prefix + deviceId + "_" + customerId, so counters are stored per device
     * and customer pair; device "d1" with customer "c2" gives "PLAY_COUNT_d1_c2".
     */
    private static final String PLAY_COUNT_KEY = "PLAY_COUNT_";
    private static final String PLAY_TIME_KEY = "PLAY_TIME_";
    private static final String TAG = "TrackingDataManager";
    /**
     * Set only by instantiate and cleared by release; getInstance throws while it is null.
     */
    private static TrackingDataManager mInstance;
    private final String mCustomerId;

    private final String mDeviceId;
    private final TrackingInfoProvider mProvider;
    private final TrackingThread mWorkerThread;
    private final SharedPreferences mPrefs;
    private final boolean mHasOldStreamManagement;
    private final ItvEdgeManager edgeManager;
    /**
     * Volatile because release writes it on another thread while the worker loop reads it; once
     * false, the loop exits after its current pass unless a runOnce is pending.
     */
    private volatile boolean mRunning;
    /**
     * Response code passed to onStreamForbidden when a PRM concurrency check fails and the source
     * demands an instant stop.
     */
    public static final int CONCURRENCY_CHECK_FAILED = 0;
    /**
     * Invoked on the main thread with 200 from the tracking path, the server's code from the PRM
     * path, or CONCURRENCY_CHECK_FAILED with maxStreams -1 and an empty list.
     */
    public interface StreamStatusListener {

        void onStreamForbidden(int responseCode, int maxStreams,
                               List<IdTitle> streamingDevices);
    }

    /**
     * The string carried by each constant is what PRM concurrencyCheck receives, while the
     * tracking path sends name() instead, e.g. "play" versus "streaming".
     */
    private enum StreamStatus {
        streaming("play"), stopped("stop"), paused("pause");
        String statusString;

        StreamStatus(String statusString) {
            this.statusString = statusString;
        }
    }

    /**
     * Volatile fields make writes from caller threads visible to the worker thread.
     */
    public static class TrackingInfoProvider {
        final String mDeviceId;
        volatile int mPlayTime;
        volatile int mPlayCount;
        final AtomicReference<StreamStatus> streamStatus;
        private PlayableResource mPlayableResource;
        private String mPlaybackSessionId;
        private String mPlaybackSessionToken;
        /**
         * -1 means no position is known, and sendDataViaPrm then passes null instead of a number;
         * a duration of 0 is handled the same way.
         */
        private volatile int mPlaybackPositionSec = -1;
        /**
         * Set only when setPlaybackPosition stores a different value, and cleared by runOnce and
         * after every send; requestStream and updateStreamPauseStatus use it to send even when the
         * status has not changed.
         */
        private volatile boolean playbackPositionChanged = false;
        private volatile int mPlaybackDuration = 0;
        private volatile boolean playbackDurationChanged = false;

        public TrackingInfoProvider(String deviceId) {
            mDeviceId = deviceId;
            streamStatus = new AtomicReference<>(StreamStatus.stopped);
        }

        /**
         * Index 0 is play time and index 1 is play count, the order that saveInfo and
         * sendDataViaTracking read.
         */
        public int[] getTrackingInfo() {
            return new int[]{mPlayTime, mPlayCount};
        }

        /**
         * Repeating the current value leaves the change flag untouched, so only real moves trigger
         * a send.
         */
        public void setPlaybackPosition(int pos) {
            if (mPlaybackPositionSec != pos) {
                mPlaybackPositionSec = pos;
                playbackPositionChanged = true;
            }
        }

        public boolean playbackPositionChanged() {
            return playbackPositionChanged;
        }

        public void setPlaybackPositionChanged(boolean changed) {
            playbackPositionChanged = changed;
        }

        public void setPlaybackDuration(int duration) {
            if (mPlaybackDuration != duration) {
                mPlaybackDuration = duration;
                playbackDurationChanged = true;
            }
        }

        public boolean playbackDurationChanged() {
            return playbackDurationChanged;
        }

        public void setPlaybackDurationChanged(boolean changed) {
            playbackDurationChanged = changed;
        }

        /**
         * With count 3 and time 120 this yields
         * {"DeviceRecordRequestData":{"counter":3,"playTime":120,"deviceID":...}}.
         */
        public JSONObject toJSON() throws JSONException {
            JSONObject trackingData = new JSONObject();
            trackingData.put("counter", mPlayCount);
            trackingData.put("playTime", mPlayTime);
            trackingData.put("deviceID", mDeviceId);
            JSONObject recordRequestData = new JSONObject();
            recordRequestData.put("DeviceRecordRequestData", trackingData);
            return recordRequestData;
        }

        public void addPlayTime(int seconds) {
            mPlayTime += seconds;
        }

        /**
         * Each counted play also adds the same amount to play time: time 120 and count 3 become
         * 121 and 4 after addPlayCount(1).
         */
        public void addPlayCount(int count) {
            mPlayCount += count;
            mPlayTime += count;
        }

        StreamStatus getStreamStatus() { return streamStatus.get(); }
        void setStreamStatus(StreamStatus status) { streamStatus.set(status); }

        public void setPlayableResource(PlayableResource mPlayableResource) {
            // if PS has changed, reset playback session id and token.
            // But if it becomes null for some reason (e.g. stop the stream), leave them as-is so that
            // stop tracking will be counted for the same playback session.
            if (mPlayableResource != null && !mPlayableResource.equals(this.mPlayableResource)) {
                setPlaybackSessionId(null);
                setPlaybackSessionToken(null);
            }
            this.mPlayableResource = mPlayableResource;
        }

        public void setPlaybackSessionId(String playbackSessionId) {
            this.mPlaybackSessionId = playbackSessionId;
        }

        public void setPlaybackSessionToken(String playbackSessionToken) {
            this.mPlaybackSessionToken = playbackSessionToken;
        }
    }

    /**
     * Worker that loops sending data every mTimeout milliseconds and can be woken early through
     * runOnce.
     */
    private class TrackingThread extends Thread {
        /**
         * Volatile because caller threads set it; the loop keeps running while it is true even
         * after mRunning turns false, so a stop queued just before release still gets sent.
         */
        private volatile boolean runOnce = false;
        /**
         * Bound to the main looper so listener callbacks run on the main thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Prevents stacking home() subscriptions; both callbacks reset it, whether the promise
         * delivers or fails.
         */
        private boolean isWaitingHome = false;

        @Override
        public void run() {
            // Tags this thread's sockets so TrafficStats attributes its traffic to the given tag.
            TrafficStats.setThreadStatsTag(1);

            while (mRunning || runOnce) {
                // Cleared before sending, so a runOnce that arrives during sendData sets it again
                // and forces another pass instead of a full wait.
                runOnce = false;
                sendData();

                //If it was not runOnce(), sleep for mTimeout milliseconds
                if (mRunning && !runOnce) {
                    try {
                        // wait() instead of sleep(), so that notify() in runOnce() can wake this thread
                        synchronized (this) {
                            // Rechecked under the same monitor that runOnce uses for notify, so a
                            // request that lands between the outer check and this line is not
                            // slept through for a whole mTimeout.
                            if (mRunning && !runOnce) wait(mTimeout);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt triggers an immediate send, and the loop then continues.
                        sendData();
                    }
                }
            }

            ItvLog.d(TAG, "Exiting...");
        }

        /**
         * The change flags are cleared up front because the send about to run carries the current
         * position and duration. In the old mode this only wakes the loop; for PRM it sends on the
         * caller's thread, and that send is itself asynchronous through home().
         */
        void runOnce() {
            runOnce = true;
            mProvider.setPlaybackPositionChanged(false);
            mProvider.setPlaybackDurationChanged(false);
            if (mHasOldStreamManagement) {
                synchronized (this) {
                    notify();   //if run() is waiting at wait(), this wakes it up
                }
            } else {
                // for PRM servers, we make the call right away
                sendData();
            }
        }

        private void sendData() {
            if (mHasOldStreamManagement) {
                sendDataViaTracking();
            } else {
                sendDataViaPrm();
            }
            // A stop is reported first with the current session id and token, and only then is the
            // playback state reset to its unset values, -1 position and 0 duration, so the next
            // requestStream starts a new session.
            if (mProvider.streamStatus.get() == StreamStatus.stopped) {
                mProvider.setPlayableResource(null);
                mProvider.setPlaybackSessionId(null);
                mProvider.setPlaybackSessionToken(null);
                mProvider.setPlaybackPosition(-1);
                mProvider.setPlaybackDuration(0);
            }
            // Must follow the reset above, because setPlaybackPosition(-1) and
            // setPlaybackDuration(0) set the change flags, which would otherwise trigger a send on
            // the next requestStream.
            mProvider.setPlaybackPositionChanged(false);
            mProvider.setPlaybackDurationChanged(false);
        }

        private void sendDataViaPrm() {
            if (!isWaitingHome) {
                // only one pending home() request at a time
                isWaitingHome = true;
                ItvSession.getInstance().home().subscribe(waitHomeCallback);
            }
        }

        /**
         * On delivery it runs the concurrency check with the holder's prmManager; on failure it
         * only logs.
         */
        private final Promise.AbstractCallback<ManagerHolder> waitHomeCallback
                = new Promise.AbstractCallback<ManagerHolder>() {
            @Override
            protected void onArrival(ManagerHolder result) {
                isWaitingHome = false;
                if (result != null) {
                    sendDataViaPrm(result.prmManager);
                }
            }

            @Override
            protected void onError(Exception ex) {
                isWaitingHome = false;
                ItvLog.w(TAG, "sendDataViaPrm failed with=" + ex.getMessage());
            }
        };

        /**
         * Does nothing unless the current resource is a PRMContentSource. The status is captured
         * before the request, so both callbacks judge "playing" by the status at request time
         * rather than at arrival.
         */
        private void sendDataViaPrm(PRMManager prmManager) {
            PlayableResource psInfo = mProvider.mPlayableResource;
            if (prmManager != null && psInfo instanceof PRMManager.PRMContentSource) {
                StreamStatus streamStatus = mProvider.streamStatus.get();
                PRMManager.PRMContentSource prmSource = (PRMManager.PRMContentSource)psInfo;
                Promise<PRMManager.ConcurrencyCheckResponse> concurrencyPromise =
                        prmManager.concurrencyCheck(
                                prmSource,
                                streamStatus.statusString,
                                mProvider.mPlaybackSessionId,
                                mProvider.mPlaybackSessionToken,
                                (mProvider.mPlaybackPositionSec != -1) ? mProvider.mPlaybackPositionSec : null,
                                (mProvider.mPlaybackDuration != 0) ? mProvider.mPlaybackDuration : null);
                // A null promise means no request was made, so there is nothing to subscribe to.
                if (concurrencyPromise == null) return;
                concurrencyPromise.poke();
                concurrencyPromise.subscribe(new Promise.AbstractCallback<PRMManager.ConcurrencyCheckResponse>() {

                    @Override
                    protected void onArrival(PRMManager.ConcurrencyCheckResponse result) {
                        ItvLog.d(TAG, "ConcurrencyCheckResponse : [" + result + "]");
                        // if the stream is currently playing
                        if (isPlaying()) {
                            // The id and token are stored only for a play request; later checks
                            // send them until the resource changes or a stop is processed.
                            mProvider.setPlaybackSessionId(result.playbackSessionId);
                            mProvider.setPlaybackSessionToken(result.playbackSessionToken);
                            if (result.isNotifyForStop()) {
                                // fire-n-forget concurrency state notification
                                fireNotifyListener(result.responseCode, result.streamLimit, result.devicesCurrentlyPlaying);
                            }
                        }
                    }
                    @Override
                    protected void onError(Exception e) {
                        ItvLog.w(TAG, "concurrencyPromise " + String.valueOf(e));
                        // if the stream is currently playing, and the content requires an instant stop
                        if (isPlaying() && prmSource.stopPlaybackOnConcurrencyError) {
                            fireNotifyListener(CONCURRENCY_CHECK_FAILED, -1, Collections.<IdTitle>emptyList());
                        }
                    }
                    private boolean isPlaying() {
                        return streamStatus == StreamStatus.streaming;
                    }

                });
            }
        }

        /**
         * Counters are saved to preferences before the network call, so they survive a failed
         * send. Only sendData calls this, and only in the old mode, so the concurrency check
         * depends only on whether the status is streaming.
         */
        private void sendDataViaTracking() {
            int[] trackingInfo = mProvider.getTrackingInfo();
            StreamStatus streamStatus = mProvider.getStreamStatus();
            saveInfo(trackingInfo);
            boolean checkConcurrency = mHasOldStreamManagement && (streamStatus == StreamStatus.streaming);

            try {
                final Map<String, Object> map = new HashMap<>();
                map.put("playTime", trackingInfo[0]);
                map.put("counter", trackingInfo[1]);
                map.put("playbackStatus", streamStatus.name());

                // Send data to server and, if concurrency is checked, parse the server reply
                // in order to determine if streaming is allowed
                JSONObject jo = edgeManager.sendTrackingInfo(map);

                if (checkConcurrency) {
                    JSONObject playbackSession = jo.optJSONObject("playbackSession");
                    // A missing playbackSession or a missing "allowed" counts as allowed; only an
                    // explicit false leads to a notification.
                    boolean isAllowed = playbackSession == null || playbackSession.optBoolean("allowed", true);

                    if (!isAllowed) {
                        // getInt, getJSONObject and getJSONArray throw when a key is absent; the
                        // catch below then logs and no notification is sent.
                        int maxStreams = playbackSession.getInt("maxStreams");
                        JSONArray devices = playbackSession.getJSONObject("deviceList")
                                .getJSONArray("device");
                        int lenDevices = devices.length();
                        List<IdTitle> list = new ArrayList<>(lenDevices);

                        for (int i = 0; i < lenDevices; ++i) {
                            JSONObject device = devices.getJSONObject(i);
                            String id = device.getString("id");
                            // A device must have an id, while a missing name becomes an empty
                            // string.
                            String name = device.optString("name");
                            list.add(new IdTitle(id, name));
                        }

                        // send notification
                        fireNotifyListener(200, maxStreams, list);
                    }
                }
            } catch (EdgeCommException | IOException | IllegalArgumentException e) {
                // Communication failures are logged at debug level and JSON failures at error
                // level; the loop keeps running either way.
                ItvLog.d(TAG, "Error sending data", e);
            } catch (JSONException e) {
                ItvLog.e(TAG, "JSON error in sendData()", e);
            }
        }

        /**
         * Posts to the main thread after 100 ms; the listener is looked up when the runnable
         * executes, so detaching in between suppresses the call.
         */
        private void fireNotifyListener(final int responseCode, final int maxStreams,
                                        final List<IdTitle> streamingDevices) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyListener(responseCode, maxStreams, streamingDevices);
                }
            }, 100L);
        }
    }

    /**
     * Interval in milliseconds between loop passes.
     */
    private int mTimeout;
    /**
     * Held weakly so the long-lived singleton does not keep the listener alive.
     */
    private WeakReference<StreamStatusListener> mListener;

    // instantiate should be called once, on the main thread.
    private TrackingDataManager(Context context, TrackingInfoProvider provider,
                                SessionDataManager sessionDataMgr, ItvEdgeManager edgeMgr,
                                boolean hasOldStreamManagement) throws InstantiationException {

        // Keeps the application context when one exists, so the singleton does not hold a
        // shorter-lived context.
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        ItvLog.d(TAG, "Instantiating " + TAG);

        // Comparing loopers detects a call off the main thread and aborts construction.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new InstantiationException(TAG + " should be instantiated on main thread");
        }

        edgeManager = edgeMgr;
        mProvider = provider;
        mHasOldStreamManagement = hasOldStreamManagement;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mDeviceId = sessionDataMgr.getDeviceId();
        mCustomerId = sessionDataMgr.getCustomerId();

        // Milliseconds
        mTimeout = (int) TimeUnit.SECONDS.toMillis(edgeMgr.getSessionResult().getPlayReportTimeIntervalSec());

        // For M11 servers and above, use a one hour interval
        if (isServerM11OrAbove()) {
            // Replaces the server interval, so a 30-second report interval first becomes 30000 ms
            // and then 3600000 ms here.
            mTimeout = (int) TimeUnit.HOURS.toMillis(1);
        }

        // Restores the counters that saveInfo wrote under the same device and customer keys, or 0
        // if none were saved.
        provider.mPlayCount = mPrefs.getInt(PLAY_COUNT_KEY + mDeviceId + "_" + mCustomerId, 0);
        provider.mPlayTime = mPrefs.getInt(PLAY_TIME_KEY + mDeviceId + "_" + mCustomerId, 0);

        // Set before start so the worker's first loop check passes.
        mRunning = true;
        mWorkerThread = new TrackingThread();
        mWorkerThread.start();

        ItvLog.d(TAG, "TrackingDataManager instantiated");
    }

    /**
     * Rejects a second call while an instance exists; after release it can be called again.
     */
    public static void instantiate(Context context, TrackingInfoProvider provider,
                                   SessionDataManager sessionDataMgr, ItvEdgeManager edgeMgr,
                                   boolean hasOldStreamManagement) throws InstantiationException {
        if (mInstance != null){
            throw new InstantiationException(TAG + " already instantiated");
        }

        mInstance = new TrackingDataManager(context, provider, sessionDataMgr, edgeMgr,
                hasOldStreamManagement);
    }

    public static TrackingDataManager getInstance() throws InstantiationException {
        if (mInstance == null) {
            throw new InstantiationException(TAG + " is not instantiated");
        } else {
            return mInstance;
        }
    }

    public static boolean isInstantiated() {
        return mInstance != null;
    }

    @Override
    public Class<? extends Singleton> hashClass() {
        return getClass();
    }

    @Override
    public void cleanup() {
    }


    private void saveData() {
        saveInfo(mProvider.getTrackingInfo());
    }

    /**
     * apply commits asynchronously, so this call does not block the worker on disk I/O.
     */
    private void saveInfo(int[] info) {
        ItvLog.d(TAG, "Saving seconds: " + info[0] + " count: " + info[1]);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(PLAY_TIME_KEY + mDeviceId + "_" + mCustomerId, info[0]);
        editor.putInt(PLAY_COUNT_KEY + mDeviceId + "_" + mCustomerId, info[1]);
        editor.apply();
    }

    /**
     * The listener is detached first, so nothing is notified during shutdown. Counters are saved,
     * and releaseStream queues a stop through runOnce before mRunning is cleared, so the stop is
     * still sent. Afterwards getInstance throws.
     */
    public static void release() {
        ItvLog.d(TAG, "Releasing...");
        if (mInstance != null) {
            mInstance.detachListener();
            mInstance.saveData();
            mInstance.releaseStream();
            mInstance.mRunning = false;
            // Clear instance to remove leaks
            mInstance = null;
        }
    }

    /**
     * Note! the stream will be requested only if the playableResource or the state
     * has changed from subsequent calls
     */
    public void requestStream(PlayableResource playableResource) {
        // Sends only if a non-null resource differs from the current one, the status is not
        // streaming, or the position changed, or if the duration changed even with a null
        // resource. The same resource already streaming with no changes sends nothing.
        ItvLog.d(TAG, "Requesting stream: " + playableResource);
        // changed resource, or already stopped stream?
        if ((playableResource != null &&
                        ( !playableResource.equals(mProvider.mPlayableResource) ||
                          mProvider.getStreamStatus() != StreamStatus.streaming ||
                          mProvider.playbackPositionChanged()
                        )) ||
                        mProvider.playbackDurationChanged()
                    ) {

            ItvLog.d(TAG, "Requesting stream - Change detected, will try send request");
            // Resource and status are set before runOnce, so the triggered send sees both.
            mProvider.setPlayableResource(playableResource);
            mProvider.setStreamStatus(StreamStatus.streaming);
            mWorkerThread.runOnce();
        }
    }

    public void releaseStream() {
        ItvLog.d(TAG, "Releasing stream: " + mProvider.mPlayableResource);
        // Only a transition from streaming or paused sends, so repeated calls produce one stop.
        if (mProvider.getStreamStatus() != StreamStatus.stopped) {
            mProvider.setStreamStatus(StreamStatus.stopped);
            mWorkerThread.runOnce();
        }
    }

    /**
     * <p>On M11 servers and above, sets the stream status to paused or streaming and sends
     * a status update, as long as a resource is set and the status or the playback
     * position has changed.</p>
     */
    public void updateStreamPauseStatus(boolean paused) {
        if (isServerM11OrAbove()) {
            ItvLog.d(TAG, "updateStreamPauseStatus paused=" + paused);
            // paused maps to the status whose PRM string is "pause", and false maps back to
            // "play".
            StreamStatus newStatus = (paused) ? StreamStatus.paused : StreamStatus.streaming;
            // changed status or playback position?
            if (mProvider.mPlayableResource != null && (
                    ( mProvider.getStreamStatus() != newStatus || mProvider.playbackPositionChanged() ))) {
                ItvLog.d(TAG, "updateStreamPauseStatus - Change detected, will try send request");
                mProvider.setStreamStatus(newStatus);
                mWorkerThread.runOnce();
            }
        }
    }

    public void updatePlaybackPosition(int playbackPositionSec) {
        if (isServerM11OrAbove()) {
            ItvLog.d(TAG, "updatePlaybackPosition playbackPositionSec: " + playbackPositionSec);
            // Only records the value; the resulting change flag makes the next requestStream or
            // updateStreamPauseStatus send it.
            mProvider.setPlaybackPosition(playbackPositionSec);
        }
    }

    public void updatePlaybackDuration(int durationWithoutEndCreditsSec) {
        if (isServerM11OrAbove()) {
            ItvLog.d(TAG, "updatePlaybackDurationWithoutEndCredits playbackDurationSec: " + durationWithoutEndCreditsSec);
            // A changed duration makes the next requestStream send, whatever the resource.
            mProvider.setPlaybackDuration(durationWithoutEndCreditsSec);
        }
    }

    private static boolean isServerM11OrAbove() {
        return ItvEdgeManager.isM11();
    }

    public void attachListener(StreamStatusListener listener) {
        // Replaces any previously attached listener.
        mListener = new WeakReference<>(listener);
    }

    public void detachListener() {
        // Drops the reference entirely, unlike the deprecated overload, which only clears a
        // matching one.
        mListener = null;
    }

    /**
     * @deprecated use {@link #detachListener()} instead.
     */
    @Deprecated
    public void detachListener(StreamStatusListener listener) {
        // Only clear if the given listener is the one currently attached.
        StreamStatusListener currListener = getStreamStatusListener();
        // Compared by identity, not equals.
        if (currListener == listener) {
            mListener.clear();
        }
    }

    private StreamStatusListener getStreamStatusListener() {
        // Null when nothing is attached or when the listener has been garbage collected.
        return (mListener != null) ? mListener.get() : null;
    }

    private void notifyListener(int responseCode, int maxStreams, List<IdTitle> streamingDevices) {
        StreamStatusListener sl = getStreamStatusListener();
        if (sl != null) {
            sl.onStreamForbidden(responseCode, maxStreams, streamingDevices);
        }
    }

    public boolean isStreamRequested() {
        // Always false for PRM servers; true in the old mode only while the status is streaming.
        return mHasOldStreamManagement
                && mProvider            != null
                && mProvider.getStreamStatus() == StreamStatus.streaming;
    }

}

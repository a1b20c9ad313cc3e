/*
 * Queues analytics events as JSON objects and sends them in batches to the edge manager's
 * "analytics"/"ingest" collection. initSession must run off the main thread: it reads the send
 * frequency, private key and batch size from the session's analytics data, requests a server time
 * to derive the clock offset, and starts a main-looper handler that calls sendNow every frequency
 * minutes. sendNow drains the queue with flush and hands the copy to a static worker thread, whose
 * runnable adds a server-time token and its MD5 check string. startWorkerThread must have run
 * first; otherwise events stay queued until a later tick. A queue that reaches numEvent forces an
 * early send.
 */
package com.vallenex.android.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.session.DeviceFollowData;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.Singleton;
import com.vallenex.android.throwables.CalledFromWrongThreadException;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.QueuedThread;
import com.vallenex.m11.client.sdk.Serializer;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager implements Singleton, AnalyticsDataManager.AnalyticSession {

    private static final String TAG = AnalyticsManager.class.getSimpleName();

    private ItvEdgeManager edge;

    private int mTimeout;
    /**
     * Static, so the handler created by the most recent initSession is the one that sendNow, pause
     * and resume act on for every instance.
     */
    private static AnalyticsHandler mHandler;

    /**
     * Stays null when the platform offers no MD5 provider; a send then fails inside the runnable's
     * catch and that batch is dropped.
     */
    private static final MessageDigest MD5Generator;

    /**
     * Runs on the worker thread once per flushed batch and looks up the registered session rather
     * than holding an instance; with no registered session, or an empty batch, nothing is sent.
     */
    private static final QueuedThread.Runnable<ArrayList<JSONObject>> mQueuedSend =
            new QueuedThread.Runnable<ArrayList<JSONObject>>() {
                @Override
                public void run( ArrayList<JSONObject> queue ) {
                    AnalyticsManager manager = (AnalyticsManager)ItvSession.getInstance().getAnalytics().
                            getAnalyticSession(AnalyticsDataManager.AnalyticSession.AnalyticSessionType.MINERVA_ANALYTYICS);
                    if(manager == null)
                        return;
                    if ( queue.size() != 0 ) {
                        try {
                            final Map<String, Object> map = new HashMap<String, Object>();

                            String currentServerTimeStamp = String.valueOf(manager.getCurrentServerTimeStamp());
                            ItvLog.d(TAG, "Setting server timestamp to " + currentServerTimeStamp);

                            map.put("token", currentServerTimeStamp);
                            // The check string is the hex MD5 of the private key followed by this
                            // same token, so both values must come from one timestamp.
                            map.put("chk", manager.getChkMD5( currentServerTimeStamp ));
                            map.put("subSystemTypeId", manager.mSubsystemTypeId );
                            // ArrayList.toString joins each JSONObject's JSON text as "[a, b]",
                            // which is valid JSON array text for Serializer.
                            map.put("events", Serializer.INSTANCE.deserialize(queue.toString()));
                            // The reply is cast to long and taken as the new server time, so
                            // events still queued get re-stamped.
                            long updateServerTime = (long) manager.edge.requestCollection("analytics", "ingest", map );
                            manager.onUpdateServerTime(updateServerTime);
                        } catch (Throwable e) {
                            ItvLog.w(TAG, "Failed to send analytics", e);
                        }
                        ItvLog.d( TAG, "sendNow() finished" );
                    }
                }
            };

    private long mServerTimeOffset;

    /**
     * For key "K" and token "12345" the digest covers the ASCII bytes of "K12345".
     */
    private String getChkMD5( final String currentServerTimeStamp ) throws UnsupportedEncodingException {
        final String keyAndToken = mKey + currentServerTimeStamp;
        ItvLog.d( TAG, "Calculating md5 for token " + currentServerTimeStamp );
        return bytesToHex( MD5Generator.digest( keyAndToken.getBytes( "US-ASCII" ) ) );
    }

    /**
     * Writes each byte as two hex digits, high nibble first, then lowercases; masking with 0xFF
     * keeps negative bytes from indexing below zero, so byte -1 becomes 255 and yields "ff", and
     * byte 10 yields "0a".
     */
    private static String bytesToHex( byte[] bytes ) {
        final char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

        char[] hexChars = new char[ bytes.length * 2 ];
        for ( int j = 0; j < bytes.length; ++j ) {
            final int hexNumber = bytes[ j ] & 0xFF;
            hexChars[ j * 2 ] = hexArray[ hexNumber >>> 4 ];
            hexChars[ j * 2 + 1 ] = hexArray[ hexNumber & 0x0F ];
        }

        return new String( hexChars ).toLowerCase( Locale.US );
    }

    private long getCurrentServerTimeStamp() {
        // Seconds, not milliseconds: with offset 30 and a device clock of 1000500 ms this gives
        // 1000 + 30 = 1030, the division dropping the remainder.
        return mServerTimeOffset + System.currentTimeMillis() / 1000;
    }

    static {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance( "MD5" );
        } catch ( NoSuchAlgorithmException e ) {
        }
        MD5Generator = md5;
    }

    /**
     * -1 means no size limit until setServerData reads numEvent.
     */
    private int mMaxQueueSize = -1;
    private final ArrayList<JSONObject> mEventQueue;
    private final AnalyticsDataManager mDataManager;
    private int mSubsystemTypeId;
    private String mKey;

    /**
     * Registers with the data manager at construction; the subsystem type id is sent with every
     * batch.
     */
    public AnalyticsManager( AnalyticsDataManager dataManager, DeviceFollowData.DeviceType deviceType) {
        mDataManager = dataManager;
        mEventQueue = new ArrayList<JSONObject>();
        mDataManager.addListener( this );
        mSubsystemTypeId = deviceType.getAnalyticsSubsystemType();
    }

    @Override
    public AnalyticsDataManager.AnalyticSession.AnalyticSessionType getSessionType() {
        return AnalyticsDataManager.AnalyticSession.AnalyticSessionType.MINERVA_ANALYTYICS;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void startSession( final SessionDataManager session ) {
        try {
            initSession( session );
        } catch ( Exception e ) {
            ItvLog.e( TAG, "startSession() failed", e );
        }
    }

    public void initSession( final SessionDataManager session ) throws JSONException, InstantiationException, EdgeCommException, InterruptedException {
        // The setup below makes a blocking edge request, so it is refused on the main thread.
        if(Looper.myLooper()==Looper.getMainLooper())
            throw new InstantiationException(TAG + " cannot be initialized on the main thread");

        JSONObject object = session.getAnalyticsData();

        // Frequency is in minutes: 5 becomes 300000 ms.
        mTimeout = object.getInt("frequency") * 60 * 1000;
        mKey = object.getString("privateKey");

        // Sends are triggered on the main looper; sendNow only hands work to the worker thread, so
        // the request never blocks it.
        mHandler = new AnalyticsHandler( Looper.getMainLooper(), this );
        mHandler.sendEmptyMessageDelayed( 0, mTimeout);

        // initializeDataManager needs this edge manager for its getUUID request, so it is assigned
        // first.
        this.edge = session.getEdgeManager();

        initializeDataManager(session.getAnalyticsData());

    }

    @Override
    public void addEvent( JSONObject object ) {
        try {
            if(object.getInt(AnalyticsEventFactory.Param.EVENT_TYPE_ID.getKey()) >= 200)
                return;
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        mEventQueue.add(object);
        // With numEvent 20 the twentieth queued event triggers sendNow; with -1 size never forces
        // a send.
        if(mMaxQueueSize != -1 && mEventQueue.size() >= mMaxQueueSize) {
            ItvLog.i(TAG, "Events reached the maximum allowed number of " + mMaxQueueSize + ", forcing send to server");
            sendNow();
        }
    }

    private void initializeDataManager(JSONObject object ) throws JSONException, InstantiationException, EdgeCommException, InterruptedException {
        setServerData( object );
        // The getUUID reply is treated as server time, and the returned offset is what
        // getCurrentServerTimeStamp adds to the device clock.
        long updateServerTime = (long) this.edge.requestCollection("analytics", "getUUID", null);
        mServerTimeOffset = onUpdateServerTime( updateServerTime );
    }

    @Override
    public void stopSession(  ) throws InstantiationException, CalledFromWrongThreadException {
        if ( mHandler == null || mWorkerThread == null )
            throw new InstantiationException( TAG + " not instantiated" );
        if(Looper.myLooper()!=Looper.getMainLooper())
            throw new CalledFromWrongThreadException(TAG + ".stopSession() must be called from main thread");
        mWorkerThread.unlock();
        mHandler.removeMessages( 0 );
    }

    @Override
    public void pauseAnalytic() {

    }

    /**
     * Cancels the pending periodic send; nothing reschedules it until resume or sendNow runs.
     */
    static void pause() throws InstantiationException {
        if ( mHandler == null )
            throw new InstantiationException( TAG + " is not instantiated" );
        ItvLog.d( TAG, "pausing..." );
        mHandler.removeMessages( 0 );
    }

    @Override
    public void resume() throws InstantiationException {
        if ( mHandler == null )
            throw new InstantiationException( TAG + " not instantiated" );
        ItvLog.d( TAG, "resuming..." );
        mHandler.removeMessages( 0 );
        mHandler.sendEmptyMessage( 0 );
    }

    @Override
    public void sendNow() {
        final AnalyticsHandler handler = mHandler;
        if ( handler == null ) {
            return;
        }

        mHandler.removeMessages( 0 );
        final QueuedThread<ArrayList<JSONObject>> workerThread = mWorkerThread;
        if ( workerThread != null ) {
            workerThread.add( flush() );
        } else {
            ItvLog.d( TAG, "worker thread not initialized, reschedule send after " + mTimeout );
        }
        mHandler.sendEmptyMessageDelayed( 0, mTimeout );
    }

    /**
     * Message 0 calls sendNow, which posts the next message 0, forming the periodic loop.
     */
    private static class AnalyticsHandler extends Handler {
        private static final int SEND = 0;
        private final AnalyticsManager mManager;

        private AnalyticsHandler( Looper looper, AnalyticsManager manager ) {
            super( looper );
            mManager = manager;
        }

        @Override
        public void handleMessage( Message msg ) {
            switch ( msg.what ) {
                case SEND:
                    if ( mManager != null )
                        mManager.sendNow();
                    break;
            }
        }
    }

    /**
     * The value returned by setServerTime is used as the offset. When it is non-zero, each queued
     * event's time is shifted on the UI thread: offset 30 turns event time 1000 into 1030. Events
     * flushed before the runnable runs are not shifted.
     */
    long onUpdateServerTime( long serverTimeOffset  ) {
        ItvLog.d(TAG, "Updating server time to " + serverTimeOffset);
        long offsetFromDevice = AnalyticsEventFactory.setServerTime( serverTimeOffset );

        if ( mEventQueue.size() > 0 && offsetFromDevice != 0 ) {
            ItvLog.d(TAG, "changing timestamps of " + mEventQueue.size() + " events");
            final long finOffsetFromDevice = offsetFromDevice;
            final Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {
                    for ( JSONObject object : mEventQueue ) {
                        try {
                            ItvLog.d(TAG, "Old event: " + object.toString());
                            object.put(AnalyticsEventFactory.Param.EVENT_TIME.getKey(), object.getLong(AnalyticsEventFactory.Param.EVENT_TIME.getKey()) + finOffsetFromDevice);
                            ItvLog.d(TAG, "New event: " + object.toString());
                        } catch ( JSONException e ) {
                            ItvLog.d( TAG, "onUpdateServerTime failed", e );
                        }
                    }
                }
            };
            ItvSession.getInstance().postOnUIThread(updateRunnable);
        }
        return offsetFromDevice;
    }

    void setServerData( JSONObject params ) throws JSONException {
        // A missing numEvent throws and aborts initSession.
        mMaxQueueSize = params.getInt("numEvent");
    }

    /**
     * Synchronized; the caller gets a new list of the queued objects, the objects themselves
     * shared, while the queue starts empty. An empty queue yields an empty list, which the send
     * runnable skips.
     */
    public synchronized ArrayList<JSONObject> flush() {
        ArrayList<JSONObject> copy = (ArrayList<JSONObject>)mEventQueue.clone();
        mEventQueue.clear();
        ItvLog.d(TAG, "flushed queue size: " + copy.size() + " eventQueue cleared: " + (copy.size() == 0));
        return copy;
    }


    /**
     * Static, so one worker thread serves every instance.
     */
    private static QueuedThread<ArrayList<JSONObject>> mWorkerThread = null;

    public static void startWorkerThread() {
        ItvLog.d(TAG, "startWorkerThread()");
        try {
            // Any previous worker is stopped before being replaced, so only one thread consumes
            // batches.
            if(mWorkerThread != null)
                mWorkerThread.stopRunning();
            mWorkerThread = new QueuedThread<ArrayList<JSONObject>>(mQueuedSend);
            mWorkerThread.start();
        } catch ( CalledFromWrongThreadException e1 ) {
            ItvLog.w( TAG, e1.toString() );
        }
    }

    @Override
    public Class<? extends Singleton> hashClass() {
        return (Class<? extends Singleton>) getClass();
    }

}

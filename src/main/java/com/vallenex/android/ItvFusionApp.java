/*
 * Holds process-wide state for the app: a registry of Singleton objects keyed by class,
 * language-track and third-party prefix tables read from resources, a wake lock, and
 * network-status tracking. Activity lifecycle callbacks drive two counters. The visible-activity
 * count registers the connectivity receiver on its first start and tears down the receiver,
 * pending checks and the online watchdog on its last stop. The created-client count cancels or
 * schedules a delayed Sepuko that calls onSepuko 30 seconds after no clients remain. Connectivity
 * broadcasts are debounced for one second before checkConnectionChangedRunnable updates the cached
 * state and tells the current activity, if it is a ConnectionListener, through
 * notifyListenersOnce.
 */
package com.vallenex.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.vallenex.android.ad_id.AdIdWrapper;
import com.vallenex.android.analytics.AnalyticsDataManager;
import com.vallenex.android.constants.PlayerType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.InAppNavigation;
import com.vallenex.android.interfaces.Singleton;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.playback.PlayerFeaturesBase;
import com.vallenex.android.playback.Track;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.android.utils.SharedUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("FieldCanBeLocal")
public abstract class ItvFusionApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private static final boolean DEBUG_STRICT_MODE = false;
    /**
     * Rebuilt by loadThirdPartyPrefixes during onCreate; stays null until then.
     */
    public static Map<String, String> thirdPartyPrefixesMap;
    /**
     * Rebuilt by loadLanguageStreams during onCreate and keyed by language code; stays null until
     * then.
     */
    public static Map<String, Track> languageStreamsMap;
    private static final String TAG = ItvFusionApp.class.getSimpleName();
    /**
     * Set in attachBaseContext and again in onCreate, so getInstance() returns this object from
     * the earliest application callback onward.
     */
    protected static ItvFusionApp INSTANCE;

    /**
     * Time between the client count reaching zero and the Sepuko running: 30 seconds, or 30000 ms.
     */
    private static final long SEPUKO_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(30);

    /**
     * Bound to the main looper, so every connectivity runnable posted here runs on the main
     * thread. The fields those runnables read and write are only touched there.
     */
    protected static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts clients created but not yet destroyed: every activity through
     * onActivityCreated/onActivityDestroyed, plus any caller of the public
     * onClientCreated/onClientDestroyed. It is atomic because those public methods may be called
     * from other threads.
     */
    private final AtomicInteger clientLifetimeCount = new AtomicInteger(0);
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped. The 0 to 1 and 1 to 0
     * transitions register and unregister the connectivity receiver.
     */
    protected int activityLifetimeCountVisible = 0;

    private PowerManager.WakeLock wakeLock;
    private Sepuko sepuko;
    /**
     * Set when the last visible activity stops. The first debounced check after returning then
     * notifies the activity even if nothing changed, and clears the flag.
     */
    private boolean forceNotifyOnlineStatusAfterBackground = false;

    /**
     * Last value passed to notifyListenersOnce, used to decide whether a later call is a change.
     */
    private boolean mNetworkIsConnected = false;
    private boolean mHasConnectivity = false;
    /**
     * Written by each broadcast from the EXTRA_NO_CONNECTIVITY extra and read once the debounce
     * delay ends.
     */
    private boolean mLastReceivedConnectivity = false;
    private String mNetworkType = "";
    private boolean isConnectivityReceiverRegistered;
    private PlayerType playerType;

    public final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    /**
     * Set on pause and overwritten on stop, then handed to MinervaActivity and reset in
     * onActivityResumed.
     */
    private boolean navigatingBackToMain = false;

    @Override
    protected void attachBaseContext(Context base) {
        // Creating the session here, before onCreate, makes ItvSession.getInstance() usable during
        // onCreate and in initPlayerFeatures. createSession therefore cannot rely on anything
        // onCreate sets up.
        super.attachBaseContext(base);
        INSTANCE = this;
        TrafficStats.setThreadStatsTag( 1 );
        ItvSession.setInstance(mSession = createSession());
    }

    @Override
    public void onCreate() {
        TrafficStats.setThreadStatsTag( 1 );
        super.onCreate();
        INSTANCE = this;
        registerActivityLifecycleCallbacks(this);
        // Created once here. acquireWakeLock and releaseWakeLock check isHeld, so repeated acquire
        // calls return false instead of stacking, and one release drops the lock.
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "com.vallenex.android");
        // Empties the static registry when the application is created, so no entry from an earlier
        // instance in the same process survives.
        singletons.clear();
        Resources resources = getResources();
        loadLanguageStreams(resources);
        loadThirdPartyPrefixes(resources);

        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // valueOf throws IllegalArgumentException if the string resource does not exactly match a
        // PlayerType constant name, which stops startup.
        playerType = PlayerType.valueOf(getString(R.string.player_type));
        LoginUtils.populateAvatarMaps(this);

        // The watchdog exists only for a positive interval. Otherwise mOnlineWatchdog stays null:
        // start, stop and signalOnline do nothing, and isOnline reports true.
        int onlineWatchdogIntervalSeconds = getResources().getInteger(R.integer.online_watchdog_interval_seconds);
        if (onlineWatchdogIntervalSeconds > 0) {
            mOnlineWatchdog = new OnlineWatchdog(onlineStatusListener, onlineWatchdogIntervalSeconds);
        }

        AdIdWrapper.init();

        obtainMemoryInfo();
    }

    /**
     * Pairs each code with the name resource at the same index. The byte passed to Track counts
     * down from the array length, so with three codes the entries get 3, 2 and 1. A repeated code
     * keeps the later entry. getResourceId yields -1 where an entry is not a resource.
     */
    private void loadLanguageStreams(final Resources res) {
        languageStreamsMap = new HashMap<>();

        String[] codes = res.getStringArray(R.array.audio_track_language_codes);
        TypedArray nameArr = res.obtainTypedArray(R.array.audio_track_language_names);
        // A length mismatch in the two parallel arrays throws at startup rather than mapping codes
        // to the wrong names.
        if (codes.length != nameArr.length()) {
            throw new RuntimeException("audio_track_language_codes and audio_track_language_names should be with the same length");
        }

        for (int i = 0; i < codes.length; i++) {
            languageStreamsMap.put(codes[i],
                    new Track(this,
                            codes[i],
                            codes[i],
                            nameArr.getResourceId(i, -1),
                            (byte) (nameArr.length() - i)));
        }

        // The TypedArray is recycled only after the loop, because getResourceId reads from it.
        nameArr.recycle();
    }

    /**
     * Builds a key to prefix map from two parallel string arrays. Unequal lengths throw, and a
     * repeated key keeps the last value.
     */
    private void loadThirdPartyPrefixes(final Resources res) {
        thirdPartyPrefixesMap = new HashMap<>();

        String[] appNamesArr = res.getStringArray(R.array.third_party_apps_keys);
        String[] appPrefixArr = res.getStringArray(R.array.third_party_apps_values);
        if (appNamesArr.length != appPrefixArr.length) {
            throw new RuntimeException("third_party_apps_keys and third_party_apps_values should be with the same length");
        }

        for (int i = 0; i < appNamesArr.length; i++) {
            thirdPartyPrefixesMap.put(appNamesArr[i],
                            appPrefixArr[i]);
        }
    }

    /**
     * Returns true only when this call acquired the lock. The lock is taken without a timeout, so
     * it stays held until releaseWakeLock.
     */
    public boolean acquireWakeLock() {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
            return true;
        }
        return false;
    }

    public boolean releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
            return true;
        }
        return false;
    }

    // Singletons that cleanup() leaves in place
    private static final List<Class<? extends Singleton>> protectedSingletonClasses = Arrays.asList(AnalyticsDataManager.class);

    /**
     * At most one instance per key. The key comes from hashClass(), not getClass(), so an instance
     * can be registered under a class it extends.
     */
    private static final HashMap<Class<? extends Singleton>, Singleton> singletons = new HashMap<>();

    /**
     * The unchecked cast is safe to attempt because the overload below checks with isInstance
     * before storing.
     */
    public static void onSingletonInstantiated(Singleton o) {
        //noinspection unchecked
        onSingletonInstantiated((Class<Singleton>) o.hashClass(), o);
    }

    private static <T extends Singleton> void onSingletonInstantiated(Class<T> clazz, Singleton o) {
        if (!clazz.isInstance(o)) {
            throw new ClassCastException(o.getClass().getSimpleName() + " does not extend " + clazz.getName());
        }
        ItvLog.d(TAG, "instantiated " + o.toString());
        // The new instance is stored before the old one is cleaned up, so from this point
        // getInstance returns the replacement.
        Singleton previous = singletons.put(clazz, o);
        if (previous != null) {
            ItvLog.d(TAG, "clearing " + previous.toString());
            previous.cleanup();
        }
    }

    /**
     * Removes the entry first, then calls cleanup on it. Returns false and does nothing when the
     * class was never registered.
     */
    public static <T extends Singleton> boolean release(Class<T> clazz) {
        Singleton previous = singletons.remove(clazz);
        if (previous != null) {
            previous.cleanup();
            return true;
        }
        return false;
    }

    public static <T extends Singleton> boolean isInstantiated(Class<T> clazz) {
        return singletons.containsKey(clazz);
    }

    /**
     * Throws the checked InstantiationException when nothing is registered for the class, so
     * callers must handle absence instead of getting null.
     */
    public static <T extends Singleton> T getInstance(Class<T> clazz) throws InstantiationException {
        try {
            T obj = clazz.cast(singletons.get(clazz));
            if (obj == null) {
                throw new InstantiationException(clazz.getSimpleName() + " is not instantiated");
            }
            return obj;
        } catch (ClassCastException cce) {
            throw new InstantiationException(cce.toString() + " attempting to get " + clazz.getSimpleName());
        }
    }

    public static ItvFusionApp getInstance() {
        return INSTANCE;
    }

    public static void cleanup() {
        // Iterates a copy of the keys, because release removes from the map and removing during
        // iteration over the live keySet would throw ConcurrentModificationException.
        for (Class<? extends Singleton> singletonClass : new HashSet<>(singletons.keySet())) {
            if (!protectedSingletonClasses.contains(singletonClass)) {
                release(singletonClass);
            }
        }
    }

    /**
     * Weak references, so a registered activity can be collected without being explicitly removed;
     * get() then returns null and the release methods skip it.
     */
    private static WeakReference<SessionExpireListener> mActivityReference = new WeakReference<>(null);
    private static WeakReference<DataUpdateListener> mDataUpdaterReference = new WeakReference<>(null);

    protected Activity currentActivity;
    protected IntentFilter filter;

    protected ItvSession mSession;

    private OnlineWatchdog mOnlineWatchdog;

    /**
     * onReceive records only the extra and restarts a 1000 ms delay, so a burst of broadcasts
     * leads to one check, one second after the last broadcast.
     */
    protected final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        public boolean getIsConneected() {
            return mNetworkIsConnected;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            mLastReceivedConnectivity = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            boolean isConnected = SharedUtils.isConnectedOrConnectingToInternet(ItvFusionApp.this);
            ItvLog.d(TAG, "BroadcastReceiver.onReceive, isConnected=" + isConnected + ", mLastReceivedConnectivity=" + mLastReceivedConnectivity);
            mHandler.removeCallbacks(checkConnectionChangedRunnable);
            mHandler.postDelayed(checkConnectionChangedRunnable, 1000);
        }
    };

    /**
     * Compares fresh readings with the cached ones. It acts if the force flag is set or if the
     * connection state, the broadcast connectivity or the network type differs. Passing true makes
     * the activity hear about a type change even when isConnected stays the same. For example,
     * after returning from the background with nothing changed, the forced flag still notifies
     * once and is then cleared.
     */
    private Runnable checkConnectionChangedRunnable = () -> {
        boolean isConnected = SharedUtils.isConnectedOrConnectingToInternet(ItvFusionApp.this);
        boolean hasCnnectivity = mLastReceivedConnectivity;
        String networkType = SharedUtils.getNwIntefaceType(ItvFusionApp.this);

        ItvLog.d(TAG, "checkConnectionChangedRunnable onReceive isConnected=" + isConnected + ", old=" + mNetworkIsConnected);
        ItvLog.d(TAG, "checkConnectionChangedRunnable onReceive hasConnectivity=" + hasCnnectivity + ", old=" + mHasConnectivity);
        ItvLog.d(TAG, "checkConnectionChangedRunnable onReceive networkType=" + networkType + ", old=" + mNetworkType);
        ItvLog.d(TAG, "checkConnectionChangedRunnable onReceive forceNotifyOnlineStatusAfterBackground=" + forceNotifyOnlineStatusAfterBackground);

        boolean isConnectedChanged = (isConnected != mNetworkIsConnected);
        if (forceNotifyOnlineStatusAfterBackground || isConnectedChanged || (hasCnnectivity != mHasConnectivity) || !networkType.equals(mNetworkType)) {
            mHasConnectivity = hasCnnectivity;
            mNetworkType = networkType;
            notifyListenersOnce(isConnected, true);
            forceNotifyOnlineStatusAfterBackground = false;

            // No internet while the broadcast still reports connectivity starts polling. Any other
            // combination stops it.
            if (!isConnected && hasCnnectivity) {
                startCheckInternetRunnable();
            } else {
                stopCheckInternetRunnable();
            }
            // A connected state force-restarts the watchdog even if it is already active.
            if (isConnected) {
                startOnlineWatchdog(true);
            } else {
                stopOnlineWatchDog();
            }
        }

    };

    /**
     * Re-checks once per 1000 ms until connected, then notifies with false, so the activity hears
     * only if the cached state actually flips. stopInternetRunnable ends the chain after 30000 ms,
     * which gives about 30 polls at most.
     */
    private Runnable checkInternetRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isConnected = SharedUtils.isConnectedOrConnectingToInternet(getApplicationContext());
            ItvLog.d(TAG, "checkInternetRunnable isConnected=" + isConnected);
            if (isConnected) {
                notifyListenersOnce(isConnected, false);
                stopCheckInternetRunnable();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }

    };

    private Runnable stopInternetRunnable = new Runnable() {
        @Override
        public void run() {
            stopCheckInternetRunnable();
        }

    };

    /**
     * Watchdog results also pass false, so only a real change in the cached state reaches the
     * activity.
     */
    protected final OnlineWatchdog.OnlineStatusListener onlineStatusListener = new OnlineWatchdog.OnlineStatusListener() {
        @Override
        public void onStatusChange(boolean isOnline) {
            ItvLog.d(TAG, "OnlineStatusListener.onStatusChange, isConnected: %s, online: %s", mNetworkIsConnected, isOnline);
            notifyListenersOnce(isOnline, false);
        }
    };

    /**
     * Drops the session-expiry listener when the paused activity is the one registered, so
     * emergencyRelease and migrationRelease no longer reach it.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        ItvLog.d(TAG, activity.getLocalClassName() + " paused");
        navigatingBackToMain = true;
        if (activity == mActivityReference.get()) {
            mActivityReference.clear();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ItvLog.d(TAG, activity.getLocalClassName() + " stopped");
        // Android stops the previous activity after the next one resumes. This value is therefore
        // what the next resume sees after the app returns from the background: true only if the
        // activity last stopped implements InAppNavigation.
        if (activity instanceof InAppNavigation) {
            navigatingBackToMain = true;
        } else {
            navigatingBackToMain = false;
        }
        // The last visible activity stopping removes the receiver and cancels the debounced check,
        // polling and the watchdog. The force flag makes the next check after return notify
        // regardless.
        if (--activityLifetimeCountVisible == 0) {
            if (isConnectivityReceiverRegistered) {
                unregisterReceiver(connectivityReceiver);
                isConnectivityReceiverRegistered = false;
            }
            mHandler.removeCallbacks(checkConnectionChangedRunnable);
            stopCheckInternetRunnable();
            stopOnlineWatchDog();
            forceNotifyOnlineStatusAfterBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ItvLog.d(TAG, activity.getLocalClassName() + " saveInstance");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ItvLog.d(TAG, activity.getLocalClassName() + " started");
        currentActivity = activity;
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once and triggers a fresh debounced check each time the app becomes visible.
        if (++activityLifetimeCountVisible == 1 && !isConnectivityReceiverRegistered) {
            // androidx.core before 1.9 has no registerReceiver with flags: the platform call takes them from API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(connectivityReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(connectivityReceiver, filter);
            }
            isConnectivityReceiverRegistered = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ItvLog.d(TAG, activity.getLocalClassName() + " resumed");
        // Both the current activity and the listener references follow the most recently resumed
        // activity.
        currentActivity = activity;
        if (activity instanceof DataUpdateListener) {
            DataUpdateListener updater = (DataUpdateListener) activity;
            mDataUpdaterReference = new WeakReference<>(updater);
        }

        if (activity instanceof SessionExpireListener) {
            setSessionExpireListener((SessionExpireListener) activity);
        }

        if (activity instanceof MinervaActivity) {
            ((MinervaActivity)activity).setResumingFromInAppActivity(navigatingBackToMain);
        }

        // Reset after use, so only the first resume after a pause or stop sees the flag.
        navigatingBackToMain = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onClientCreated(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof DataUpdateListener) {
            // Clears whatever updater is held whenever any DataUpdateListener activity is
            // destroyed.
            mDataUpdaterReference.clear();
        }
        onClientDestroyed(activity);
    }

    public void onClientCreated(Context client) {
        ItvLog.d(TAG, client.getClass().getSimpleName() + " created");
        // The 0 to 1 transition cancels a pending Sepuko. If an activity is destroyed before its
        // replacement is created, the count briefly hits zero and schedules one, and the new
        // creation cancels it within the 30 seconds.
        if (clientLifetimeCount.incrementAndGet() == 1) {
            keepAlive();
        }
    }

    public void onClientDestroyed(Context client) {
        ItvLog.d(TAG, client.getClass().getSimpleName() +" destroyed");
        // Only the 1 to 0 transition schedules the Sepuko.
        if (clientLifetimeCount.decrementAndGet() == 0) {
            getSuicidal();
        }
        ItvLog.d(TAG, "clientsCount: " + clientLifetimeCount.get());
    }

    /**
     * Copies resource flags into static player settings and must be called explicitly. It reads
     * ItvSession.getInstance(), which attachBaseContext set.
     */
    public void initPlayerFeatures() {
        Resources res = getResources();
        PlayableImpl.SUPPORT_ENCRYPTED_MULTICAST = res.getBoolean(R.bool.setting_player_allow_native_player) && res.getBoolean(R.bool.setting_player_native_support_multicast_encrypted);
        PlayableImpl.SUPPORT_MULTICAST_PLAYER_LIBRARY = res.getBoolean(R.bool.setting_player_support_multicast);
        // Multicast counts as supported when either the player library or the native player allows
        // it.
        PlayableImpl.SUPPORT_MULTICAST = PlayableImpl.SUPPORT_MULTICAST_PLAYER_LIBRARY || res.getBoolean(R.bool.setting_player_allow_native_player);
        boolean player_dash_supported =  res.getBoolean(R.bool.setting_player_support_dash);
        boolean prefer_dash_over_hls =  res.getBoolean(R.bool.setting_player_prefer_dash_over_hls);
        // DASH supported and preferred gives 1, supported but not preferred gives 0, and
        // unsupported gives 2.
        PlayableImpl.PROTOCOL_PREFERENCE = player_dash_supported ? (prefer_dash_over_hls ? 1 : 0) : 2;
        PlayableImpl.SUPPORT_ENCRYPTED_HLS_PLAYER_LIBRARY = res.getBoolean(R.bool.setting_player_support_hls_encrypted);
        PlayableImpl.SUPPORT_ENCRYPTED_HLS_PLAYER_NATIVE = res.getBoolean(R.bool.setting_player_native_support_hls_encrypted);
        PlayerFeaturesBase.CONFIG_AGAMA_OPERATOR_ID = res.getString(R.string.agama_operator_id);
        PlayerFeaturesBase.CONFIG_AGAMA_SERVER_IP = res.getString(R.string.agama_server_url);
        PlayerFeaturesBase.CONFIG_BUILD_DATE_TIME = "2025-03-10 15:06:58";

        // Enabled only when the configured server string is neither null nor empty.
        PreferenceSetting.AGAMA_SERVER.isEnabled = !TextUtils.isEmpty(PlayerFeaturesBase.CONFIG_AGAMA_SERVER_IP);

        PreferenceSetting.PLAYER_INITIAL_BITRATE.isEnabled = res.getBoolean(R.bool.setting_player_initial_bitrate);
        PreferenceSetting.PLAYER_MINIMUM_BITRATE.isEnabled = res.getBoolean(R.bool.setting_player_minimum_bitrate);
        PreferenceSetting.PLAYER_MAXIMUM_BITRATE.isEnabled = res.getBoolean(R.bool.setting_player_maximum_bitrate);
        PreferenceSetting.PLAYER_INITIAL_BUFFERING_TIME.isEnabled = res.getBoolean(R.bool.setting_player_initial_buffering_time);
        PreferenceSetting.PLAYER_PLAYBACK_BUFFERING_TIME.isEnabled = res.getBoolean(R.bool.setting_player_playback_buffering_time);
        PreferenceSetting.PLAYER_MAX_BUFFER_TIME.isEnabled = res.getBoolean(R.bool.setting_player_max_buffer_time);
        PreferenceSetting.PLAYER_DECODER_TYPE.isEnabled = res.getBoolean(R.bool.setting_player_support_sw_decoder) && ItvSession.getInstance().isDecoderPreferenceEnabled();
    }

    public void setSessionExpireListener(SessionExpireListener sessionExpireListener) {
        mActivityReference = new WeakReference<>(sessionExpireListener);
    }

    /**
     * Clears only if the same object is still registered, so an older listener cannot remove a
     * newer one.
     */
    public void removeSessionExpireListener(SessionExpireListener sessionExpireListener) {
        if (mActivityReference.get() == sessionExpireListener) {
            mActivityReference.clear();
        }
    }

    /**
     * Checks on the calling thread, then runs on the main thread. It re-reads the reference there
     * because it may have been cleared or collected in between, and clears it after release so
     * each registration is released once.
     */
    public static void emergencyRelease() {
        if (mActivityReference.get() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SessionExpireListener sessionExpireListener = mActivityReference.get();
                    if (sessionExpireListener != null) {
                        ItvLog.d(TAG, "Calling release() of " + sessionExpireListener);
                        sessionExpireListener.release();
                        mActivityReference.clear();
                    }
                }
            });
        }
    }

    /**
     * Same flow as emergencyRelease but calls migrationRelease on the listener.
     */
    public static void migrationRelease() {
        if (mActivityReference.get() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SessionExpireListener sessionExpireListener = mActivityReference.get();
                    if (sessionExpireListener != null) {
                        ItvLog.d(TAG, "Calling migrationRelease() of " + sessionExpireListener);
                        sessionExpireListener.migrationRelease();
                        mActivityReference.clear();
                    }
                }
            });
        }
    }

    private CommonInfo mSelectedMovie;

    public void setSelectedMovie(CommonInfo selectedMovie) {
          mSelectedMovie = selectedMovie;
    }

    public CommonInfo getSelectedMovie() {
        return mSelectedMovie;
    }

    /**
     * Synchronized with keepAlive. Schedules only when no Sepuko is pending, so repeated calls do
     * not stack delayed runs.
     */
    protected synchronized void getSuicidal() {
        ItvLog.d(TAG, "getSuicidal()");
        if (sepuko == null) {
            sepuko = new Sepuko();
            mSession.postOnUIThread(sepuko, SEPUKO_DELAY_MILLIS);
        }
    }

    /**
     * Cancels by flag rather than removing the post: the posted Sepuko still runs but does
     * nothing. Nulling the field lets the next getSuicidal schedule a new one.
     */
    protected synchronized void keepAlive() {
        ItvLog.d(TAG, "keepAlive()");
        if (sepuko != null) {
            sepuko.cancel();
            sepuko = null;
        }
    }

    protected abstract ItvSession createSession();

    public int matchResourceId(int resId) {
        return resId;
    }

    /**
     * Always stores the new state. The current activity is told only when the caller forces it or
     * the state differs: with true cached, (true, false) notifies nobody, while (true, true)
     * notifies.
     */
    private void notifyListenersOnce(boolean isConnected, boolean isConnectivityStatusChanged) {
        boolean isConnectedChanged = (isConnected != mNetworkIsConnected);
        ItvLog.d(TAG, "notifyListenersOnce(), isConnected=" + isConnected + ", mNetworkIsConnected=" + mNetworkIsConnected + ", forceNotify=" + isConnectivityStatusChanged);
        mNetworkIsConnected = isConnected;
        if (isConnectivityStatusChanged || isConnectedChanged ) {
            if (currentActivity instanceof ConnectionListener) {
                ItvLog.d(TAG, "notifyListenersOnce(), notifying....");
                ((ConnectionListener) currentActivity).onConnectionChanged(isConnected);
            }
        }
    }

    /**
     * Empty here; called on the UI thread 30 seconds after the last client is destroyed, unless a
     * new client appears first.
     */
    protected void onSepuko() {
    }

    // Delayed call to onSepuko() that keepAlive() can cancel
    private class Sepuko implements Runnable {

        /**
         * Atomic because cancel runs under the lock from any thread while run runs on the UI
         * thread.
         */
        private final AtomicBoolean cancelled = new AtomicBoolean(false);

        @Override
        public void run() {
            if (!cancelled.get()) {
                ItvLog.d(TAG, "onSepuko");
                onSepuko();
            }
        }

        public void cancel() {
            cancelled.set(true);
        }
    }

    private void stopOnlineWatchDog() {
        if (mOnlineWatchdog != null) {
            ItvLog.d(TAG, "Stopping OnlineWatchdog");
            mOnlineWatchdog.stop();
        }
    }

    /**
     * forceStart restarts the watchdog even while active; without it, start is called only when it
     * is inactive.
     */
    public void startOnlineWatchdog(boolean forceStart) {
        if (mOnlineWatchdog != null) {
            if (!mOnlineWatchdog.isActive() || forceStart) {
                ItvLog.d(TAG, "Starting OnlineWatchdog, forceStart="+forceStart);
                mOnlineWatchdog.start();
            }
        }
    }

    /**
     * Removes any earlier chain first, so only one poll loop exists. The first check runs
     * synchronously on the calling thread, and the 30000 ms stop is scheduled after it.
     */
    private void startCheckInternetRunnable()
    {
        ItvLog.d(TAG,"startCheckInternet");
        stopCheckInternetRunnable();
        checkInternetRunnable.run();
        mHandler.postDelayed(stopInternetRunnable, 30000);
    }

    private void stopCheckInternetRunnable()
    {
        ItvLog.d(TAG,"stopCheckInternetRunnable");
        mHandler.removeCallbacks(checkInternetRunnable);
        mHandler.removeCallbacks(stopInternetRunnable);
    }

    public PlayerType getPlayerType() {
        return playerType;
    }

    public void signalOnline() {
        if (mOnlineWatchdog != null) {
            mOnlineWatchdog.signalOnline();
        }
    }

    /**
     * With no watchdog configured, the app is always treated as online.
     */
    public boolean isOnline() {
        if (mOnlineWatchdog == null) {
            return true;
        }
        return mOnlineWatchdog.isOnline();
    }

    /**
     * Fills the public memoryInfo once at startup; it is not refreshed afterwards.
     */
    private void obtainMemoryInfo() {
        Runtime info = Runtime.getRuntime();
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);

        ItvLog.i(TAG, "getSystemMemory (MB) - %d", SharedUtils.getSystemMemory());
    }
}

/*
 * Application subclass that adds app-wide setup after the base class's startup. It creates the key
 * mapper, analytics manager and app states, and watches the system auto-rotate setting to tell the
 * current activity when it changes. It builds the session by turning resource flags into a feature
 * set and a phone-or-tablet device type. It also logs each activity start and loads native player
 * libraries after the base player setup.
 */
package com.vallenex.android.itvfusion.devices.shared;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.analytics.GoogleAnalyticsManager;
import com.vallenex.android.backoffice.session.DeviceFollowData;
import com.vallenex.android.backoffice.session.ServicePackage;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.CasIdProvider;
import com.vallenex.android.itvfusion.devices.PlayerFeatures;
import com.vallenex.android.itvfusion.devices.shared.utils.RCMapper;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LoginUtils;

import java.util.Collection;
import java.util.HashSet;

/**
 * Global Android Application class, for performing operations which are not
 * related to specific activity
 *
 */
public class App extends ItvFusionApp {
    private static final String TAG = "App";

    public RCMapper remoteControlKeysMapper;
    private GoogleAnalyticsManager mGoogleAnalytics = null;
    public static Pair<String, String> oneSignalMessageData;

    @Override
    public void onCreate() {
        super.onCreate();
        remoteControlKeysMapper = new RCMapper(getApplicationContext());
        // Runs after super.onCreate(), so the base startup has finished before mSession and the
        // session singleton are read here.
        mGoogleAnalytics = new GoogleAnalyticsManager(this, mSession.getAnalytics(), 0,
                ItvSession.getInstance().getDeviceType());
        AppStates.create(this);
        // The current screen follows the system auto-rotate setting as it changes.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // The observer's handler uses the main looper, so this runs on the UI
                        // thread; a null currentActivity fails the instanceof test, and so does
                        // any activity that doesn't implement the listener, and the change is then
                        // ignored.
                        if (currentActivity instanceof RotationPropertyChangeListener) {
                            ((RotationPropertyChangeListener) currentActivity).onSystemRotationPropertyChanged();
                        }
                    }
                });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected ItvSession createSession() {
        // Read from resources, so the value can differ by device configuration; true selects
        // TABLET and false selects PHONE below.
        boolean tablet = getResources().getBoolean(R.bool.tablet);
        Collection<ServicePackage.Feature> features = new HashSet<>();
        String castAppId = getString(R.string.cast_app_id);
        // The cast id is stored on the shared CAST constant before it is added; with an empty or
        // null string, CAST is left out.
        if(!TextUtils.isEmpty(castAppId)) {
            ServicePackage.Feature.CAST.setParameter(castAppId);
            features.add(ServicePackage.Feature.CAST);
        }
        // BRANDING and MXRECOMMENDATIONS are always enabled, while the other features depend on
        // resource flags.
        features.add(ServicePackage.Feature.BRANDING);
        features.add(ServicePackage.Feature.MXRECOMMENDATIONS);
        if (getResources().getBoolean(R.bool.enable_app_library)) {
            features.add(ServicePackage.Feature.APP_LIBRARY);
        }
        if (getResources().getBoolean(R.bool.enable_in_app_purchases)) {
            features.add(ServicePackage.Feature.PURCHASE_ALLOWED);
        }
        DeviceFollowData.DeviceType deviceType = tablet ?
                DeviceFollowData.DeviceType.TABLET :
                DeviceFollowData.DeviceType.PHONE;
        return new ItvSession(this, deviceType, features, false, new CasIdProvider());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The start is logged before the base class handles the activity.
        ItvLog.i(TAG, "Starting activity for app '%s', version: %s, package name: %s, activity: %s",
                getString(R.string.app_name), LoginUtils.getVerisonName(activity),
                getPackageName(), activity.getClass().getSimpleName());
        super.onActivityStarted(activity);
    }

    public static App getInstance() {
        // The cast throws a ClassCastException if the base singleton is not an App.
        return (App) ItvFusionApp.getInstance();
    }

    @Override
    public void initPlayerFeatures() {
        super.initPlayerFeatures();

        // Native libraries are loaded only after the base player features are set up.
        PlayerFeatures.loadNativeLibs();
    }
}

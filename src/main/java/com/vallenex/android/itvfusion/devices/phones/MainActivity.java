/*
 * Phone variant of the shared main screen that keeps screen orientation in step with playback:
 * portrait by default, sensor landscape while the player is full screen. Every orientation request
 * goes through setOrientation, which skips a request equal to the last one. The player manager's
 * goFullScreen and restoreSize, the listener's error, finish and stop callbacks and, when PiP is
 * enabled, a sensor listener all call it. Each configuration change then resizes an active player
 * through onConfigurationChangedConfirmed. The sensor listener is enabled when playback starts
 * with a playable and disabled on every stop.
 */
package com.vallenex.android.itvfusion.devices.phones;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;

import com.vallenex.android.ItvSession;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.analytics.AnalyticsManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.PlayableCopy;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.phones.fragments.MXDetailsInfoFragment;
import com.vallenex.android.itvfusion.devices.phones.fragments.MultiscreenFragment;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.interfaces.MobileAnalyticsEventListenerImpl;
import com.vallenex.android.itvfusion.devices.shared.players.MobilePlayer;
import com.vallenex.android.itvfusion.devices.shared.players.PlayerManager;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.utils.ItvLog;

public class MainActivity extends SharedMain {

    private final static String TAG = MainActivity.class.getSimpleName();

    /**
     * Created only in onCreate when isPipEnabled(); otherwise it stays null, which is why every
     * use checks for null.
     */
    private OrientationEventListener mobilePlayerOrientationEventListener = null;

    /**
     * Landscape puts an active player full screen; portrait hides its controller, turns PiP on and
     * leaves full screen; any other orientation value leaves the player untouched.
     */
    private Runnable onConfigurationChangedConfirmed = new Runnable() {
        @Override
        public void run() {

            final Configuration configuration = getResources().getConfiguration();

            try {
                if (null != mPlayer && mPlayer.isActive()) {
                    MobilePlayer player = mPlayer;
                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        player.goFullScreen(true, true);
                    } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // The controller is hidden before the player shrinks to the PiP size.
                        if (player.isPlayerControllerShown()) {
                            player.hideController(true, false);
                        }
                        player.setPipActive(true);
                        player.goFullScreen(false, true);
                    }
                }
            } catch (InstantiationException ie) {
                ItvLog.e(TAG, ie.toString());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips all phone-specific setup, including the listener and player manager wiring below.
        if (emergencyRelease) {
            return;
        }

        setOrientation(false);

        final SessionDataManager sessionDataManager = ItvSession.getInstance().getSessionData();

        setAnalyticsEventListener(new MobileAnalyticsEventListenerImpl(analyticsDataManager));

        // Seeding the cache with SENSOR_PORTRAIT while requesting PORTRAIT means the two differ,
        // so the next setOrientation(false), e.g. in onResume, passes the check and requests
        // PORTRAIT again.
        this.mLastRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.playerListener = new PhonePlayerListener();

        // The analytics worker thread starts only when the session has analytics.
        if (sessionDataManager.hasAnalytics()) {
            AnalyticsManager.startWorkerThread();
        }

        if (isPipEnabled()) {
            initializeMobilePlayerOrientationEventListener();
        }

        initializationComplete();
        Context context = this;
        AppUtils.showResyncMessageIfPostponed(context);
    }

    /**
     * Builds the sensor listener without enabling it; it receives angles only after
     * onStartPlayback calls enable().
     */
    private void initializeMobilePlayerOrientationEventListener() {
        mobilePlayerOrientationEventListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {
                // When system rotation is not allowed, sensor angles are ignored entirely and the
                // requested orientation stays as it is.
                if (AppUtils.isSystemRotationAllowed(MainActivity.this.getContentResolver())) {
                    if (null != mPlayer && mPlayer.isActive()) {
                        // Angles near upright count as portrait, angles near sideways as landscape
                        int screenOrientation = orientation;

                        // Angles are in degrees: 80 or 280 counts as landscape, 10 or 350 as
                        // portrait, while 45, 95, 180 or the unknown value -1 match neither band
                        // and change nothing.
                        boolean isLandscape = (screenOrientation >= 75 && screenOrientation <= 90) || (screenOrientation >= 270 && screenOrientation <= 285);
                        boolean isPortrait = (screenOrientation >= 0 && screenOrientation <= 15) || (screenOrientation >= 345 && screenOrientation <= 359);

                        // Reaching an orientation clears the lock on that same orientation, so a
                        // landscape lock keeps the screen landscape until the device has been
                        // turned to landscape once; after that a later portrait angle can rotate
                        // it back.
                        if (isPortrait) {
                            mPlayer.setIsPlayerLockedInPortrait(false);
                            if (!mPlayer.getIsPlayerLockedInLandscape()) {
                                setOrientation(false);
                            }
                        } else if (isLandscape) {
                            mPlayer.setIsPlayerLockedInLandscape(false);
                            if (!mPlayer.getIsPlayerLockedInPortrait()) {
                                setOrientation(true);
                            }
                        }

                    } else {
                        // With no active player the screen is held in portrait whatever the angle.
                        setOrientation(false);
                    }
                }
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Removing first drops a portrait run still pending, so a portrait then landscape change
        // runs only the immediate landscape resize, and at most one deferred run is ever queued.
        playbackHandler.removeCallbacks(onConfigurationChangedConfirmed);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            playbackHandler.post(onConfigurationChangedConfirmed);
        } else {
            onConfigurationChangedConfirmed.run();
        }
    }

    @Override
    public void onResume() {
        ItvLog.d(TAG, "onResume() called");
        super.onResume();

        ItvLog.d(TAG, "super.onResume() passed");

        // Portrait is requested on every resume, before the validity check can return early.
        setOrientation(false);

        if (isInvalidAppState()) {
            return;
        }

        // With multiscreen, StbManager is given this activity's player manager and the device list
        // is refreshed; if the manager can't be obtained, this is only logged.
        if (sessionDataManager.hasMultiScreen()) {
            try {
                StbManager stbManager = StbManager.getInstance();
                stbManager.setPlayerCommunicator(playerManager);
                mseDevicesUpdated(getAvailableDevices());
            } catch (InstantiationException e) {
                ItvLog.d(TAG, e.toString());
            }
        }
    }

    /**
     * Wraps the shared listener, adding orientation handling around each call to super.
     */
    class PhonePlayerListener extends AbsPlayerListener {
        @Override
        public void onError(PlayableCopy pc, PlayableResource pr, PlayMode pm, int millis, Exception ex) {

            // On error, portrait is requested only when the player is not full screen, so a
            // full-screen player keeps landscape.
            if (!isPlayerFullscreen()) {
                setOrientation(false);
            }

            super.onError(pc, pr, pm, millis, ex);
        }

        @Override
        public void onFinish(PlayableCopy pc, PlayMode pm) {
            setOrientation(false);

            super.onFinish(pc, pm);
        }

        @Override
        public void onStop(PlayableCopy pc, CommonInfo ci, PlayMode playMode, boolean orFinish, boolean keepPlayable, boolean drmError, int millis) {
            // Full screen is left only when the playable is not kept; portrait is requested before
            // the shared stop handling runs.
            final boolean leaveFullscreen = !keepPlayable;
            if (leaveFullscreen) {
                setOrientation(false);
            }

            super.onStop(pc, ci, playMode, orFinish, keepPlayable, drmError, millis);
            // Without a playable nothing is cleared or notified; otherwise the current fragment
            // gets currentPlayable, which is null when the playable was not kept, and a detached
            // fragment is simply skipped.
            if (pc != null) {
                if (!keepPlayable) {
                    currentPlayable = null;
                    if (leaveFullscreen) {
                        // This goes through the overridden restoreSize, so portrait is requested
                        // again, which the cache turns into no call.
                        playerManager.restoreSize();
                    }
                }
                try {
                    getCurrentFragment().notifyPlaybackChanged(currentPlayable);
                } catch (FragmentDetachedException fde) {
                    // NOOP
                }
            }
            // The sensor listener stops on every stop, whatever keepPlayable is.
            if (mobilePlayerOrientationEventListener != null) {
                mobilePlayerOrientationEventListener.disable();
            }
        }

        @Override
        public void onStartPlayback(PlayableCopy pc, PlayMode pm, boolean playersIsReused) {
            // A null playable ignores the callback completely, including the shared handling and
            // enabling the sensor.
            if (pc != null) {
                if (mobilePlayerOrientationEventListener != null) {
                    mobilePlayerOrientationEventListener.enable();
                }

                super.onStartPlayback(pc, pm, playersIsReused);
                try {
                    SharedFragment frag = getCurrentFragment();

                    // The current fragment is notified of currentPlayable unless it is a
                    // MXDetailsInfoFragment.
                    if (!(frag instanceof MXDetailsInfoFragment)) {
                        frag.notifyPlaybackChanged(currentPlayable);
                    }
                } catch (FragmentDetachedException fde) {
                    // NOOP
                }
            }
        }
    }

    /**
     * Player manager returned by getPlayerManager and given to StbManager in onResume; entering
     * full screen turns PiP off first and requests landscape, restoring size requests portrait.
     */
    private final PlayerManager playerManager = new AbsPlayerManager() {

        @Override
        public void goFullScreen() throws InstantiationException {
            if (mPlayer.isPipActive()) {
                mPlayer.setPipActive(false);
            }
            super.goFullScreen();
            setOrientation(true);
        }

        @Override
        public void restoreSize() {
            super.restoreSize();
            setOrientation(false);
        }


    };

    @Override
    protected PlayerManager getPlayerManager() {
        return playerManager;
    }

    @Override
    public CommonInfo getCurrentPlayback() {

        CommonInfo result = null;

        // Playback is reported only when the companion device is THIS_SCREEN by identity; a null
        // or any other device yields null.
        if (companionDevice != null && companionDevice == THIS_SCREEN) {
            result = currentPlayable;
        }

        return result;
    }

    @Override
    public void showDetails(final CommonInfo commonInfo, final View sharedView) {

        // Building the details fragment inside a Runnable lets a restricted item open only once
        // showUnlockDialog runs it, while an unrestricted one opens at once.
        final Runnable presenter = new Runnable() {

            @Override
            public void run() {

                final SharedFragment fragment = SharedFragment.newInstance(MXDetailsInfoFragment.class, commonInfo, sharedView);
                final String itemType = AnalyticsEventListenerImpl.getContentType(commonInfo);

                // The title key is "DIP" for an empty content type, and "DIP_" plus the type
                // otherwise, e.g. a type "abc" gives "DIP_abc".
                fragment.setActionBarTitle("ACTIONBAR_NO_TITLE", (itemType.isEmpty() ? "DIP" : "DIP_" + itemType));

                presentFragment(fragment, null);
            }
        };

        if (commonInfo.isRestricted()) {
            showUnlockDialog(presenter);
        } else {
            presenter.run();
        }
    }

    /**
     * Landscape uses SENSOR_LANDSCAPE so either sideways direction follows the sensor, while
     * portrait is fixed; mLastRequestedOrientation records the last request made here, not the
     * actual screen orientation.
     */
    private void setOrientation(boolean isLandscape) {
        ItvLog.d(TAG, "setOrientation() isLandscape: " + isLandscape);
        int orientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (orientation != mLastRequestedOrientation) {
            mLastRequestedOrientation = orientation;
            setRequestedOrientation(orientation);
        }
    }

    /**
     * Called by ItvScreenAdapter after a pull command; the result travels as arg1 and is handled
     * when playbackHandler processes the message.
     */
    public void msePullCommandSent(int playResult) {
        // message 7 carries the pull command result
        playbackHandler.sendMessage(playbackHandler.obtainMessage(7, playResult, 0));
    }

    @Override
    public void showMse() {
        try {
            // When the multiscreen fragment is already current, the back press closes it;
            // otherwise a device list titled with the connect-device string is opened.
            if (this.getCurrentFragment().getType() == ItvFragmentType.MULTISCREEN) {
                // acts as a toggle
                onBackPressed();
            } else {
                final SharedFragment fragment = SharedFragment.newListInstance(MultiscreenFragment.class, getMseDevices());
                fragment.setActionBarTitle(getString(R.string.chromecast_lbl_connect_device));
                presentFragment(fragment, null);
            }
        } catch (InstantiationException ie) {
            ItvLog.d(TAG, "showMse() : STB manager not instantiated");
        } catch (FragmentDetachedException fde) {
            ItvLog.d(TAG, "showMse() : fragment detached!");
        }
    }

    @Override
    protected Context getThemedContext() {
        return this;
    }
}

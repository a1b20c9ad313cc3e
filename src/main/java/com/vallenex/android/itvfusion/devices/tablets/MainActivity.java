/*
 * Runs the tablet main screen on top of SharedMain, and hands off to the phone MainActivity in a
 * fresh task when the device is not a tablet. On a tablet, onCreate wires two OverlayHolder
 * overlays: a remote-control pad whose keys go to the companion device, and a multi-screen flipper
 * with actions that push playback to a device, pull it from one, or pick the companion. Each
 * onResume rebuilds the flipper's device list, starting with THIS_SCREEN. Back presses, menu and
 * option selection, and going full screen all close the overlays. The anonymous PlayerManager and
 * TabletPlayerListener feed playback changes back into the overlays and the current fragment.
 */
package com.vallenex.android.itvfusion.devices.tablets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.ActionBar;

import com.vallenex.android.analytics.AnalyticsManager;
import com.vallenex.android.constants.ItvScreenRemoteKey;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableCopy;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.App;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.interfaces.MobileAnalyticsEventListenerImpl;
import com.vallenex.android.itvfusion.devices.shared.players.PlayerManager;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.views.MseFlipper;
import com.vallenex.android.itvfusion.devices.shared.views.RemoteControlLayout;
import com.vallenex.android.itvfusion.devices.tablets.adapters.ItvScreenAdapter;
import com.vallenex.android.itvfusion.devices.tablets.fragments.MXDetailsInfoFragment;
import com.vallenex.android.itvfusion.devices.tablets.views.OverlayHolder;
import com.vallenex.android.multiscreen.ItvScreenDevice;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends SharedMain {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Rebuilt on each onResume when multi-screen is on; itvScreenAdded and itvScreenRemoved then
     * change it directly.
     */
    private ItvScreenAdapter mseAdapter;

    private MseFlipper mseFlipper;
    /**
     * Dialog-themed context created in onCreate and returned by getThemedContext.
     */
    private ContextThemeWrapper mWrapper;
    private OverlayHolder mseHolder;
    private OverlayHolder rcHolder;
    /**
     * Read from R.dimen.rc_outer_padding in onCreate and applied to all four sides of rcHolder.
     */
    private int mRcOuterPadding;

    /**
     * The application's mapper turns a pad key into an ItvScreenRemoteKey. The key is sent only
     * when a companion is set, that companion is not THIS_SCREEN, and the key maps to something;
     * otherwise the press is dropped. A missing device shows the unavailable notice, while
     * InstantiationException is only logged.
     */
    private final RemoteControlLayout.RCListener rcListener = new RemoteControlLayout.RCListener() {
        @Override
        public void onRCKeyPressed(RemoteControlLayout.RCListener.Keys key) {
            final ItvScreenRemoteKey remoteKey = ((App) getApplication()).remoteControlKeysMapper.getRemoteKey(key);
            if ((companionDevice != null) && (companionDevice != THIS_SCREEN) && (remoteKey != null)) {
                try {
                    StbManager.getInstance().sendKeyCommand(companionDevice, remoteKey);
                } catch (StbManager.DeviceNotFoundException e) {
                    showCompanionDeviceUnavailable();
                } catch (InstantiationException e) {
                    ItvLog.d(TAG, e.toString());
                }
            }
        }
    };

    /**
     * Shared by the three flipper actions added in onCreate. The clicked view's id picks the
     * action and its tag carries the target device. Whatever branch runs, or fails, the MSE
     * overlay is hidden at the end.
     */
    private final View.OnClickListener mseActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            final ItvScreenDevice device = (ItvScreenDevice) v.getTag();
            if (id == R.id.mse_list_push) {
                if (device != null) {
                    try {
                        // A null result means there is nothing to send, so nothing is pushed;
                        // otherwise the playable's own position goes with it.
                        final Playable pullContent = playerManager.pullContent();
                        if (pullContent != null) {
                            StbManager.getInstance().sendPushCommand(device, pullContent,  pullContent.getPosition());
                        }
                    } catch (InstantiationException e) {
                        ItvLog.d(TAG, e.toString());
                    } catch (StbManager.DeviceNotFoundException e) {
                        ItvLog.d(TAG, e.getDevice() + " not found");
                    }
                }
            } else if (id == R.id.mse_list_pull) {
                if (device != null) {
                    try {
                        // The position returned by the device is posted to playbackHandler as arg1
                        // of a message with what 7 and arg2 0.
                        final int position = StbManager.getInstance().sendPullCommand(device);
                        playbackHandler.sendMessage(playbackHandler.obtainMessage(7, position, 0));
                    } catch (StbManager.DeviceNotFoundException e) {
                        ItvLog.d(TAG, e.getDevice() + " not found");
                    } catch (InstantiationException e) {
                        ItvLog.d(TAG, e.toString());
                    }
                }
            } else if (id == R.id.mse_list_companion) {
                // Goes through the override below, so the flipper is refreshed after the companion
                // changes.
                setCompanionDevice(device);
            }
            mseHolder.hide();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips all tablet setup when the base class flagged an emergency release.
        if (emergencyRelease) {
            return;
        }

        mLastRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

        setAnalyticsEventListener(new MobileAnalyticsEventListenerImpl(analyticsDataManager));

        mWrapper = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);

        // in case it is not tablet - switch activity to phone
        if (!isTablet) {
            // NEW_TASK with CLEAR_TASK leaves the phone activity alone in a fresh task. The return
            // stops tablet setup from running on this finishing activity.
            final Intent intent = new Intent(getApplicationContext(), com.vallenex.android.itvfusion.devices.phones.MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            finish();
            startActivity(intent);
            return;
        }

        playerListener = new TabletPlayerListener();

        View rcView = findViewById(R.id.main_remote_control);
        if (rcView != null) {
            // One-shot listener: on the first draw pass it pads the pad's bottom by the system UI
            // inset, unregisters itself and hides the view. Returning false cancels that frame, so
            // the pad is never drawn before it is hidden.
            rcView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    View rcView = findViewById(R.id.main_remote_control);
                    int bottomPadding = UIUtils.getSystemUiInsets(MainActivity.this.getWindow()).bottom;
                    rcView.setPadding(0, 0, 0, bottomPadding);
                    rcView.getViewTreeObserver().removeOnPreDrawListener(this);
                    rcView.setVisibility(View.GONE);
                    return false;
                }
            });
        }

        mseFlipper = (MseFlipper) findViewById(R.id.main_mse_flipper);

        mseHolder = (OverlayHolder) findViewById(R.id.mse_overlay_holder);

        RemoteControlLayout rcLayout = (RemoteControlLayout) findViewById(R.id.main_remote_control);
        rcHolder = (OverlayHolder) findViewById(R.id.rc_overlay_holder);
        mRcOuterPadding = getResources().getDimensionPixelSize(R.dimen.rc_outer_padding);
        rcHolder.setPadding(mRcOuterPadding,
                mRcOuterPadding,
                mRcOuterPadding,
                mRcOuterPadding);

        ///
        ///  Initialize multi-screen experience
        ///
        if (sessionDataManager.hasMultiScreen()) {
            // Without multi-screen the holders hold nothing and rcListener is never attached, so
            // pad keys are never forwarded.
            mseHolder.hold(R.id.main_mse_flipper);
            mseFlipper.addAction(R.string.mse_btn_set_target_screen, R.id.mse_list_companion, true, mseActionListener);
            mseFlipper.addAction(R.string.mse_msg_nt_receive_playback, R.id.mse_list_pull, false, mseActionListener);
            mseFlipper.addAction(R.string.mse_btn_send_playback, R.id.mse_list_push, false, mseActionListener);

            rcHolder.hold(R.id.main_remote_control);
            rcLayout.setRCLister(rcListener);
        }

        /// start analytics
        if (sessionDataManager.hasAnalytics()) {
            AnalyticsManager.startWorkerThread();
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Fires on both opening and closing of the overflow menu; either way both overlays are
            // closed.
            actionBar.addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener() {
                @Override
                public void onMenuVisibilityChanged(boolean isVisible) {
                    mseHolder.hide();
                    rcHolder.hide();
                }
            });
        }

        // Called only after all tablet views and listeners are wired; the early returns above skip
        // it.
        initializationComplete();
        AppUtils.showResyncMessageIfPostponed(this);
    }

    @Override
    protected void onStart() {
        // Tablet orientation is applied before super.onStart runs.
        AppUtils.setTabletOrientation(getContentResolver(), this);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        ItvLog.d(TAG, "onResume() called");

        // Nothing below runs while the base class reports an invalid state, so the adapter is not
        // rebuilt.
        if (isInvalidAppState()) {
            return;
        }

        final List<ItvScreenDevice> nearDevices = new ArrayList<>();
        // THIS_SCREEN is always the first entry, so the list is never empty, even with no
        // discovered devices.
        nearDevices.add(THIS_SCREEN);

        if (sessionDataManager.hasMultiScreen()) {
            try {
                final ItvScreenDevice[] discovered = getAvailableDevices();
                if (discovered != null) {
                    nearDevices.addAll(Arrays.asList(discovered));
                }

                // Setup the adapter
                mseAdapter = new ItvScreenAdapter(getContext(), R.layout.itv_screen, nearDevices);
                // Registers this activity's playerManager with StbManager again on each resume.
                StbManager.getInstance().setPlayerCommunicator(playerManager);

                mseFlipper.setListAdapter(mseAdapter);
                // Device updates are reported only when discovery returned an array; a null result
                // leaves just THIS_SCREEN.
                if(discovered != null) {
                    mseDevicesUpdated(discovered);
                }
            } catch (InstantiationException e) {
                // If anything in the try throws InstantiationException, the remaining steps are
                // skipped and the error is only logged.
                ItvLog.d(TAG, e.toString());
            }
        }
    }

   /**
    * Fragment creation is wrapped in a Runnable so that for restricted objects the unlock dialog
    * gets it and runs it; unrestricted objects open at once.
    */
   public void previewDetails(final CommonInfo itvObject, final View sharedViewFromOldFragment) {
        final Runnable detailsInvoker = new Runnable() {
            public void run() {
                final SharedFragment detailsFragment = SharedFragment.newInstance(MXDetailsInfoFragment.class, itvObject, sharedViewFromOldFragment);
                detailsFragment.setActionBarTitle(getString(R.string.playback_btn_details));
                presentFragment(detailsFragment, null);
            }
        };

        if (itvObject.isRestricted()) {
            showUnlockDialog(detailsInvoker);
        } else {
            detailsInvoker.run();
        }
    }

    @Override
    protected PlayerManager getPlayerManager() {
        return playerManager;
    }

    @Override
    public Context getThemedContext() {
        return mWrapper;
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first. An open MSE overlay showing actions goes back to
        // its device list, otherwise it hides. Next the remote-control overlay hides. Only when
        // both are hidden does default back handling run.
        if (!mseHolder.isHidden()) {
            if(mseFlipper.isShowingActions()) {
                mseFlipper.showList(currentPlayable);
            } else {
                mseHolder.hide();
            }
        } else if(!rcHolder.isHidden()) {
            rcHolder.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any option selection closes both overlays before the base class handles it.
        mseHolder.hide();
        rcHolder.hide();
        return super.onOptionsItemSelected(item);
    }

    public void showDetails(CommonInfo itvObject, final View sharedViewFromOldFragment) {
        previewDetails(itvObject, sharedViewFromOldFragment);
    }

    public void setCompanionDevice(ItvScreenDevice device) {
        super.setCompanionDevice(device);
        // mseFlipper stays null when onCreate returned before finding views, so the refresh is
        // skipped then.
        if (mseFlipper != null) {
            mseFlipper.update();
        }
    }

    public void showMseFlipper() {
        // Toggles the overlay; when opening, it first resets the flipper to its list view for the
        // current playable.
        if (mseHolder.isHidden()) {
            mseFlipper.showList(currentPlayable);
            mseHolder.show();
        } else {
            mseHolder.hide();
        }
    }

    public void showMse() {
        showMseFlipper();
    }

    public void showRemoteController() {
        // Shows only when hidden and, below, hides only when shown, so repeat calls are no-ops.
        if ((rcHolder != null) && rcHolder.isHidden()) {
            rcHolder.show();
        }
    }

    public void hideRemoteController() {
        if ((rcHolder != null) && rcHolder.isShown()) {
            rcHolder.hide();
        }
    }

    public void itvScreenAdded(ItvScreenDevice itvScreen) {
        // Only screens with the PUSH_PULL_REMOTE capability are listed, but every screen is still
        // passed to the base class. Removal below takes a screen out of the adapter whatever its
        // capabilities.
        if (itvScreen.hasAnyCapability(ItvScreenDevice.ItvScreenCapability.PUSH_PULL_REMOTE)) {
            mseAdapter.add(itvScreen);
        }
        super.itvScreenAdded(itvScreen);
    }

    public void itvScreenRemoved(ItvScreenDevice itvScreen) {
        mseAdapter.remove(itvScreen);
        super.itvScreenRemoved(itvScreen);
    }

    /**
     * Extends the shared manager: going full screen also closes both overlays, and restoring size
     * then runs checkIfShouldLockAndProceed. pushContent only delegates.
     */
    private final PlayerManager playerManager = new AbsPlayerManager() {

        @Override
        public void goFullScreen() throws InstantiationException {
            super.goFullScreen();
            mseHolder.hide();
            rcHolder.hide();
        }

        @Override
        public void restoreSize() {
            super.restoreSize();

            checkIfShouldLockAndProceed();
        }

        @Override
        public void pushContent(ItvScreenDevice device, int position, String URL, int adProductId, String adAssetId) {
            super.pushContent(device, position, URL, adProductId, adAssetId);
        }

    };

    private Context getContext() {
        return this;
    }

    class TabletPlayerListener extends AbsPlayerListener {
        @Override
        public void onStop(PlayableCopy playableCopy, CommonInfo programInfo, PlayMode playMode, boolean wasPlaying, boolean hasNext, final boolean localStop, int code) {
            super.onStop(playableCopy, programInfo, playMode, wasPlaying, hasNext, localStop, code);

            if (mPlayer != null) {
                mPlayer.setPipActive(false);
            }
            if (playableCopy != null) {
                if (!hasNext) {
                    currentPlayable = null;
                    playerManager.restoreSize();
                }
                try {
                    getCurrentFragment().notifyPlaybackChanged(currentPlayable);
                } catch (FragmentDetachedException ignore) {
                }
            }
        }

        @Override
        public void onStartPlayback(PlayableCopy playableCopy, PlayMode playMode , boolean play) {
            // A null copy returns before the base handler, so neither it nor the fragment is
            // notified.
            if (playableCopy == null) {
                return;
            }
            super.onStartPlayback(playableCopy, playMode, play);
            try {
                notifyFragmentForPlayable();
            } catch (FragmentDetachedException e) {
                ItvLog.d(TAG, e.toString());
            }
        }
    }

}

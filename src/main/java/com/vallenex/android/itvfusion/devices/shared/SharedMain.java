/*
 * Runs the signed-in main screen of phones and tablets. onCreate checks the session, registers
 * this device as the local multiscreen target, and builds the toolbar, drawer, holders and Cast.
 * Screens go into one holder: tagged drawer pages clear the back stack, and others are stacked.
 * onFragmentResumed then makes the toolbar and drawer follow the screen shown. Playback requests
 * become MseBundle objects handed to startPromisePlayback, which calls back play, the playback*
 * error methods and the parental hooks. The fullScreen, pipActive and currentPlayable fields are
 * shared by the layout code, back handling and the inner player listener and manager.
 */
package com.vallenex.android.itvfusion.devices.shared;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.vallenex.android.AbsDataManager;
import com.vallenex.android.ConnectionListener;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.MinervaActivity;
import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.LoginListener;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.analytics.AnalyticsBundle;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.configurables.NavigationPage;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeButton;
import com.vallenex.android.backoffice.configurables.StripeItem;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.ChannelListObject;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.constants.ItvScreenRemoteKey;
import com.vallenex.android.constants.PlayStatus;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.OnItvScreenChangeListener;
import com.vallenex.android.interfaces.OnVoiceCommandReceivedListener;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableCopy;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.RemoteKeyEmulator;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.itvfusion.BuildConfig;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.cast.CastManager;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerDataListener;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerMessageListener;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerParentalUpdateListener;
import com.vallenex.android.itvfusion.devices.shared.cast.notification.VideoCastNotificationService;
import com.vallenex.android.itvfusion.devices.shared.cast.ui.CastControllerActivity;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.downloads.DownloadsEpisodesFragment;
import com.vallenex.android.itvfusion.devices.shared.downloads.DownloadsFragment;
import com.vallenex.android.itvfusion.devices.shared.downloads.settings.DownloadSettingsFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.AboutFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.CommonDialog;
import com.vallenex.android.itvfusion.devices.shared.fragments.NoServiceFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.SearchFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.SettingsFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.LiveTvFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragmentWrapper;
import com.vallenex.android.itvfusion.devices.shared.fragments.StripeFragment;
import com.vallenex.android.itvfusion.devices.shared.login.AuthFragment;
import com.vallenex.android.itvfusion.devices.shared.login.CognitoAuthLoginFragment;
import com.vallenex.android.itvfusion.devices.shared.login.SharedLogin;
import com.vallenex.android.itvfusion.devices.shared.login.TabletLogin;
import com.vallenex.android.itvfusion.devices.shared.login.WelcomeMainFragment;
import com.vallenex.android.itvfusion.devices.shared.login.chooser.AnonymousLoginFragment;
import com.vallenex.android.itvfusion.devices.shared.login.chooser.ChooserAuthFragment;
import com.vallenex.android.itvfusion.devices.shared.login.chooser.CommonLoginCallbacks;
import com.vallenex.android.itvfusion.devices.shared.model.AboutViewData;
import com.vallenex.android.itvfusion.devices.shared.players.LoggablePlayerListener;
import com.vallenex.android.itvfusion.devices.shared.players.MobilePlayer;
import com.vallenex.android.itvfusion.devices.shared.players.MobilePlayerImpl;
import com.vallenex.android.itvfusion.devices.shared.players.PlayerListener;
import com.vallenex.android.itvfusion.devices.shared.players.PlayerManager;
import com.vallenex.android.itvfusion.devices.shared.runnables.CastParentalCheckRunnable;
import com.vallenex.android.itvfusion.devices.shared.smarthighlight.SmartHighlightMenuFragment;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.uicomponents.UIComponentsFragment;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.MediaMetadataFactory;
import com.vallenex.android.itvfusion.devices.tablets.fragments.VodFilteredListFragment;
import com.vallenex.android.multiscreen.CompanionScreenType;
import com.vallenex.android.multiscreen.EASListener;
import com.vallenex.android.multiscreen.ItvAndroidPhoneDevice;
import com.vallenex.android.multiscreen.ItvAndroidTabDevice;
import com.vallenex.android.multiscreen.ItvScreenDevice;
import com.vallenex.android.multiscreen.LocalMseCommunicator;
import com.vallenex.android.multiscreen.MseBundle;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.offline.DownloadManager;
import com.vallenex.android.offline.OfflineAssetObject;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.throwables.EmergencyReleaseException;
import com.vallenex.android.throwables.ParentallyRestrictedException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.android.utils.RecordingsUtils;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.Triple;
import com.vallenex.android.utils.async.Promise;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen of phones and tablets: the toolbar with search and the Cast button, the drawer
 * (DrawerController), the fragment holder where every SharedFragment is presented, the player
 * (MobilePlayer) in its holder, the Cast mini controller, the parental PIN dialog and the
 * multiscreen companion. Subclasses add the device specific orientation and overlays.
 */
public abstract class SharedMain extends MinervaActivity implements OnItvScreenChangeListener, ConnectionListener,
        SharedFragment.ListContainerListener, CastManagerMessageListener, CastManagerParentalUpdateListener,
        EASListener, OnVoiceCommandReceivedListener, RemoteKeyEmulator, CommonLoginCallbacks {

    private static final String TAG = "SharedMain";

    /** Message of playbackHandler: arg1 carries the id of a pull command sent to a companion. */
    private static final int MSG_PULL_COMMAND_SENT = 7;
    /** MseBundle command id that marks a parental recheck (see MseBundle.isParentalRecheck). */
    private static final int PARENTAL_RECHECK_COMMAND = 9;
    private static final String FRAGMENT_TAG_DETAILS_PREFIX = "details";

    /** Set in onCreate when the session is not valid; the activity then only goes back to login. */
    protected boolean emergencyRelease;
    /**
     * Read from a resource boolean in onCreate. It picks the device type, the login activity to
     * return to, and whether picture in picture is offered.
     */
    protected boolean isTablet;
    protected int mLastRequestedOrientation;
    /**
     * Supplied by the device subclass; play wraps it in a LoggablePlayerListener on each playback.
     */
    protected PlayerListener playerListener;
    /**
     * Created on the first local playback in play and reused after that; onDestroy cleans it up.
     */
    protected MobilePlayer mPlayer;
    /**
     * Main-looper handler that carries pull-command messages and the delayed parental recheck.
     * onDestroy clears it.
     */
    protected Handler playbackHandler;
    /**
     * What plays now. play, castPlayback and onStartPlayback set it, onFinish clears it, and the
     * parental checks read it.
     */
    protected CommonInfo currentPlayable;
    /**
     * Target of playback: THIS_SCREEN plays locally, any other device gets a push command. After a
     * normal onCreate it is never null, since setCompanionDevice turns null into THIS_SCREEN.
     */
    protected ItvScreenDevice companionDevice;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerController drawerController;
    private RelativeLayout playerHolder;
    private View fragmentHolder;
    private View backArrow;
    /**
     * True from goFullScreen until restoreSize. It decides the player layout, the first back step,
     * and whether the action bar may show.
     */
    private boolean fullScreen;
    /**
     * Can only be true on phones; see setPipActive.
     */
    private boolean pipActive;
    /**
     * The channel list chosen for the EPG; null means the full lineup. Cleared when a stripe
     * button opens the EPG.
     */
    private ChannelListObject channelListObject;
    /**
     * The stripe whose button last opened the EPG page.
     */
    private Stripe epgLineupStripe;
    /**
     * Lineup index of the channel last tuned by a swipe. -1 means unknown, so the next gesture
     * first looks up the playing channel.
     */
    private int lastChannelPosition = -1;
    /**
     * The pending PIN request of promiseUnlockParental, cancelled when a newer request starts.
     */
    private Promise<Void> parentalPromise;
    /**
     * The PIN dialog on screen. showPinDialog keeps it to one at a time.
     */
    private AlertDialog unlockDialog;
    private AlertDialog easDialog;
    /**
     * The scheduled parental recheck, kept so it can be removed before a new one is posted or when
     * playback really stops.
     */
    private Runnable parentalRecheck;
    /**
     * Null when the session has no Cast integration or Cast failed to start. Every Cast path
     * checks it before use.
     */
    private CastContext castContext;
    /**
     * Registered in onResume and unregistered in onPause, so opened push messages reach only the
     * visible activity.
     */
    private BroadcastReceiver oneSignalReceiver;

    /**
     * Only started, resumed and ended sessions matter. Connecting moves local playback to the
     * receiver; ending resets the Cast parental state.
     */
    private final SessionManagerListener<CastSession> castSessionListener = new SessionManagerListener<CastSession>() {
        @Override public void onSessionStarted(@NonNull CastSession session, @NonNull String sessionId) { onCastConnected(); }
        @Override public void onSessionResumed(@NonNull CastSession session, boolean wasSuspended) { onCastConnected(); }
        @Override public void onSessionEnded(@NonNull CastSession session, int error) { onCastDisconnected(); }
        @Override public void onSessionStarting(@NonNull CastSession session) { }
        @Override public void onSessionStartFailed(@NonNull CastSession session, int error) { }
        @Override public void onSessionEnding(@NonNull CastSession session) { }
        @Override public void onSessionResuming(@NonNull CastSession session, @NonNull String sessionId) { }
        @Override public void onSessionResumeFailed(@NonNull CastSession session, int error) { }
        @Override public void onSessionSuspended(@NonNull CastSession session, int reason) { }
    };

    protected abstract PlayerManager getPlayerManager();

    protected abstract Context getThemedContext();

    //region lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.tablet);
        // Created before the session check, so it exists even when onCreate stops early.
        playbackHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == MSG_PULL_COMMAND_SENT) {
                    // The companion answers a pull with a push of its content (pushContent).
                    ItvLog.d(TAG, "pull command " + msg.arg1 + " sent");
                }
            }
        };
        try {
            // On failure the activity goes straight back to login. emergencyRelease then makes the
            // lifecycle callbacks skip their work.
            validate();
        } catch (EmergencyReleaseException e) {
            ItvLog.w(TAG, "No valid session, back to login");
            emergencyRelease = true;
            release();
            return;
        }
        try {
            // Blocks until the home managers are ready; any failure leaves managers null.
            managers = itvSession.home().future.get();
        } catch (Exception e) {
            managers = null;
        }
        downloadManager = itvSession.getDownloadManager();
        // This device as a multiscreen endpoint that talks through the local communicator. It is
        // also the default playback target.
        THIS_SCREEN = isTablet ? new ItvAndroidTabDevice() : new ItvAndroidPhoneDevice();
        THIS_SCREEN.setName(LoginUtils.getDeviceName(this, itvSession));
        THIS_SCREEN.setIdentifier(sessionDataManager.getDeviceId());
        THIS_SCREEN.setCommunicator(LocalMseCommunicator.class);
        setCompanionDevice(THIS_SCREEN);

        setContentView(R.layout.main_content);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        // The same app name string serves as both the open and the close description of the
        // drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        // When the drawer indicator is off, the toolbar's navigation button acts as back.
        drawerToggle.setToolbarNavigationClickListener(v -> onBackPressed());
        drawerToggle.syncState();
        // Landing, EPG, downloads and other drawer pages are all chosen through this controller.
        drawerController = new DrawerController(drawerLayout, this);

        fragmentHolder = findViewById(R.id.main_fragment_holder);
        playerHolder = findViewById(R.id.main_player_holder);
        // Stays hidden until play shows it for a local playback.
        playerHolder.setVisibility(View.GONE);
        backArrow = findViewById(R.id.back_arrow_btn);
        backArrow.setOnClickListener(v -> onBackPressed());
        // the profile picker over the main screen (switchUsers) hides once it is popped
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().findFragmentById(R.id.login_flipper) == null) {
                findViewById(R.id.login_flipper_container).setVisibility(View.GONE);
            }
        });

        // Cast starts only when the session offers it. Otherwise castContext stays null and
        // addCastButton hides the button.
        if (sessionDataManager.hasCastIntegration()) {
            initCast();
        }
        // This activity receives Cast messages and parental updates. onResume sets the listener
        // again, and onDestroy removes the parental consumer.
        CastManager.getInstance().setCastListener(this);
        CastManager.getInstance().addParentalConsumers(this);
    }

    /**
     * Called by the subclasses at the end of their onCreate: tells analytics the login of a signed-in
     * (not browsing) session, then opens the first screen, which is the deep link of the launch
     * intent, Downloads when offline, or the landing page.
     */
    protected void initializationComplete() {
        final Intent intent = getIntent();
        if (!sessionDataManager.isAnonymousLogin()) {
            getAnalyticsListener().onLogin();
        }
        // With no feature there is nothing to land on, so only the no-service screen shows.
        if (!sessionDataManager.hasAnyFeature()) {
            presentFragment(SharedFragment.newInstance(NoServiceFragment.class, new NoServiceFragment.Data()), null);
        } else {
            final Uri data = intent.getData();
            // Offline with downloads enabled lands on Downloads instead of pages that need the
            // network.
            final boolean offline = !SharedUtils.isConnectedOrConnectingToInternet(this);
            // A deep link sets the same force flag refreshUi passes, and its URI goes along as a
            // string.
            drawerController.selectLandingPage(data != null, offline && itvSession.isDownloadsEnabled(),
                    data != null ? data.toString() : null);
        }
        // opened from the Cast notification before login: continue to the expanded controller
        final Bundle media = intent.getBundleExtra(CastManager.EXTRA_MEDIA);
        // The media bundle is used only if a Cast session still exists; otherwise it is ignored.
        if (media != null && isConnectedOrConnectingToGoogleCast()) {
            final Intent castIntent = new Intent(this, CastControllerActivity.class);
            castIntent.putExtra(CastManager.EXTRA_MEDIA, media);
            startActivity(castIntent);
        }
    }

    /**
     * True when onCreate gave up, the activity is closing, or the session data is gone. Lifecycle
     * callbacks and deep links then do nothing.
     */
    protected boolean isInvalidAppState() {
        return emergencyRelease || isFinishing() || ItvSession.getInstance().getSessionData() == null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest launch, so later reads see this link.
        setIntent(intent);
        if (!isInvalidAppState() && intent.getData() != null) {
            // A new deep link opens its page while the screen is already running.
            drawerController.selectLandingPage(intent.getData().toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isInvalidAppState()) {
            return;
        }
        analyticsDataManager.resume();
        // Every listener set here is removed in onPause, so alerts, remote keys and voice commands
        // reach only the visible activity.
        itvSession.getEasController().setEasListener(this);
        CastManager.getInstance().setCastListener(this);
        // false hides the Cast notification while the activity is in front; onPause passes true.
        updateCastNotification(false);
        registerOneSignalReceiver();
        if (sessionDataManager.hasMultiScreen()) {
            try {
                StbManager.getInstance().addOnItvScreenChangeListener(this);
                StbManager.getInstance().setRemoteEmulator(this);
                StbManager.getInstance().setOnVoiceCommandReceivedListener(this);
            } catch (InstantiationException e) {
                ItvLog.d(TAG, e.toString());
            }
        }
        // Shows a push message that was opened while the activity was away.
        showOneSignalMessage();
        // Playback data saved when another in-app activity opened is restored on the way back.
        if (mPlayer != null && isResumingFromInAppActivity()) {
            mPlayer.restoreSavedPlaybackData();
        }
        // The connection may have changed while paused, so the drawer is refreshed for the current
        // state.
        drawerController.onConnectionChanged(SharedUtils.isConnectedOrConnectingToInternet(this));
    }

    @Override
    protected void onPause() {
        if (StbManager.isInstantiated()) {
            try {
                StbManager.getInstance().removeOnItvScreenChangeListener(this);
                // The cast gives the null argument the RemoteKeyEmulator type for the call.
                StbManager.getInstance().setRemoteEmulator((RemoteKeyEmulator) null);
                StbManager.getInstance().removeOnVoiceCommandReceivedListener();
            } catch (InstantiationException ignored) {
            }
        }
        itvSession.getEasController().setEasListener(null);
        // Nulled so the next onResume registers a fresh receiver and a second pause does not
        // unregister twice.
        if (oneSignalReceiver != null) {
            unregisterReceiver(oneSignalReceiver);
            oneSignalReceiver = null;
        }
        // After the early return in onCreate, the Cast notification and analytics steps are
        // skipped.
        if (!emergencyRelease) {
            updateCastNotification(true);
            analyticsDataManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // A configuration change recreates the activity, so playback is kept then; a real move to
        // the background stops it.
        if (mPlayer != null && mPlayer.isActive() && !isChangingConfigurations()) {
            mPlayer.stopForGoingInBackground();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (castContext != null) {
            castContext.getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
        }
        CastManager.getInstance().removeParentalConsumers(this);
        if (playbackHandler != null) {
            // Drops the pending parental recheck and pull messages, so none of them runs on a
            // destroyed activity.
            playbackHandler.removeCallbacksAndMessages(null);
        }
        if (mPlayer != null) {
            mPlayer.cleanup();
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced again once the restored state is applied, so the indicator matches an open or
        // closed drawer.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
        // The player's size is worked out from the screen width, which rotation changes.
        layoutPlayerHolder();
    }

    @Override
    public void onBackPressed() {
        // The order matters: close the drawer, then leave fullscreen, then pop the back stack,
        // then return to the landing page. Only on the landing page does the activity itself go
        // back.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (fullScreen) {
            getPlayerManager().restoreSize();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (!drawerController.isLandingPageShown()) {
            // another drawer page goes back to the landing page, as dismissFragment does
            drawerController.selectLandingPage();
        } else {
            super.onBackPressed();
        }
    }

    //endregion

    //region toolbar, search and menus

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilt for the screen shown whenever invalidateOptionsMenu runs, for example from
        // onFragmentResumed or the Cast callbacks.
        SharedFragment fragment = null;
        try {
            fragment = getCurrentFragment();
        } catch (FragmentDetachedException ignored) {
        }
        // the search screen brings its own menu with the search field
        if (fragment != null && fragment.getType() == ItvFragmentType.SEARCH) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // The inline search field stays hidden; the separate search item opens the search screen
        // instead.
        menu.findItem(R.id.search_menu_item).setVisible(false);
        // Anonymous sessions get no search item, and the multiscreen item shows only when
        // multiscreen is on.
        menu.findItem(R.id.main_menu_search).setVisible(!sessionDataManager.isAnonymousLogin());
        menu.findItem(R.id.main_menu_mse).setVisible(sessionDataManager.hasMultiScreen());
        addCastButton(menu, null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With the drawer indicator shown, home toggles the drawer; otherwise it acts as back.
            if (drawerToggle.isDrawerIndicatorEnabled()) {
                return drawerToggle.onOptionsItemSelected(item);
            }
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.main_menu_search) {
            presentSearch(null, null);
            return true;
        } else if (item.getItemId() == R.id.main_menu_mse) {
            showMse();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void addCastButton(Menu menu, MediaRouteDialogFactory dialogFactory) {
        final MenuItem item = menu.findItem(R.id.media_route_menu_item);
        // Public so screens with their own menus can add the button too; a menu without the item
        // is left unchanged.
        if (item == null) {
            return;
        }
        // Without Cast the item is hidden rather than removed.
        if (castContext == null) {
            item.setVisible(false);
            return;
        }
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
            final MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
            // A given dialog factory replaces the default route chooser; null keeps the default.
            if (provider != null && dialogFactory != null) {
                provider.setDialogFactory(dialogFactory);
            }
        } catch (Exception e) {
            // Any setup failure hides the button instead of breaking the menu.
            ItvLog.w(TAG, "No Cast button: " + e);
            item.setVisible(false);
        }
    }

    /** Dialogs over the fullscreen player give the immersive screen back when they close. */
    public DialogInterface.OnDismissListener getFullscreenDialogsOnDismissListener() {
        return dialog -> {
            if (fullScreen) {
                getPlayerManager().hideStatusBar();
            }
        };
    }

    public void setActionBarTitle(String title) {
        try {
            getCurrentFragment().updateActionbarTitle(title);
        } catch (FragmentDetachedException e) {
            // With no screen shown, the title goes straight into the toolbar's title view.
            final TextView titleView = findViewById(R.id.toolbar_title);
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    public void backArrowVisibility(int visibility) {
        backArrow.setVisibility(visibility);
    }

    public void presentSearch(String query, String filters) {
        final SearchFragment fragment = SearchFragment.newInstance();
        final Bundle args = new Bundle();
        args.putString(SearchFragment.SEARCH_QUERY, query);
        args.putString(SearchFragment.SEARCH_FILTERS, filters);
        fragment.setArguments(args);
        fragment.setActionBarTitle(getString(R.string.search_lbl_search_page_title));
        presentFragment(fragment, null);
    }

    @Override
    public void onDetailsInfo(View partialRoot, String title, String itemDescription) {
        final View detailsLayout = findViewById(R.id.toolbar_details_layout);
        // An empty or null title switches from the details layout back to the normal title layout.
        final boolean show = !TextUtils.isEmpty(title);
        detailsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.toolbar_title_layout).setVisibility(show ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.toolbar_details_title)).setText(title);
        ((TextView) findViewById(R.id.toolbar_details_subtitle)).setText(itemDescription);
    }

    @Override
    public void onAdjustToolbarOverlay(SharedFragment<?> fragment) {
        final ActionBar actionBar = getSupportActionBar();
        // In fullscreen the bar stays hidden whatever the screen asks.
        if (actionBar != null && !fullScreen) {
            if (fragment.isActionBarEnabled()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    public void onScrollDown(SharedFragment<?> fragment, int distance) {
        // Only screens that opt into a dynamic app bar hide it on scroll.
        if (fragment.useDynamicAppbar() && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void onScrollUp(SharedFragment<?> fragment, int distance) {
        // Scrolling up does not bring the bar back over the fullscreen player.
        if (fragment.useDynamicAppbar() && getSupportActionBar() != null && !fullScreen) {
            getSupportActionBar().show();
        }
    }

    //endregion

    //region fragments

    public SharedFragment getCurrentFragment() throws FragmentDetachedException {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_holder);
        // Anything else in the holder, or nothing at all, counts as no screen, and callers catch
        // the exception.
        if (fragment instanceof SharedFragment) {
            return (SharedFragment) fragment;
        }
        throw new FragmentDetachedException("No screen is shown");
    }

    public void presentFragment(Fragment fragment, String tag) {
        presentFragment(fragment, tag, -1, -1);
    }

    /**
     * Shows the fragment in the fragment holder. A tag marks a drawer page: the pages above it are
     * dropped. Anything else goes on the back stack. Animations of -1 mean none.
     */
    public void presentFragment(Fragment fragment, String tag, int enterAnim, int exitAnim) {
        if (fragment == null || isFinishing()) {
            return;
        }
        final FragmentManager fm = getSupportFragmentManager();
        // A commit after the state is saved would throw, so the request is dropped, for example
        // while the activity is in the background.
        if (fm.isStateSaved()) {
            ItvLog.w(TAG, "state saved, not presenting " + fragment);
            return;
        }
        // The new screen would sit under the fullscreen player, so fullscreen ends first.
        if (fullScreen) {
            getPlayerManager().restoreSize();
        }
        if (tag != null) {
            // A null name with POP_BACK_STACK_INCLUSIVE empties the whole back stack at once,
            // before the drawer page replaces the root.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        final FragmentTransaction ft = fm.beginTransaction();
        if (enterAnim != -1 || exitAnim != -1) {
            // -1 on one side becomes 0 (no animation), so the other side can still animate.
            final int enter = enterAnim == -1 ? 0 : enterAnim;
            final int exit = exitAnim == -1 ? 0 : exitAnim;
            // Only enter and pop-exit animations are set; exit and pop-enter stay 0.
            ft.setCustomAnimations(enter, 0, 0, exit);
        }
        ft.replace(R.id.main_fragment_holder, fragment, tag);
        // The first screen in an empty holder is not stacked, so back never pops to an empty
        // holder.
        if (tag == null && fm.findFragmentById(R.id.main_fragment_holder) != null) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    public void dismissFragment() {
        // Same as the last two back steps of onBackPressed, without the drawer and fullscreen
        // checks.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            drawerController.selectLandingPage();
        }
    }

    /** Toolbar, drawer and back arrow follow the screen that is resumed. */
    public void onFragmentResumed(SharedFragment fragment) {
        // The resumed screen reports scrolls, details and toolbar changes back to this activity.
        fragment.setContentChangeListener(this);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !fullScreen) {
            if (fragment.isActionBarEnabled() && fragment.usesMainToolbar()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
        // Only a root screen with an empty back stack gets the drawer indicator; a screen pushed
        // over a page gets the up arrow instead.
        final boolean root = fragment.isRootFragment() && getSupportFragmentManager().getBackStackEntryCount() == 0;
        drawerToggle.setDrawerIndicatorEnabled(root && fragment.isDrawerSupported());
        if (!drawerToggle.isDrawerIndicatorEnabled() && actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(fragment.isHomeEnabled());
        }
        // Screens without the drawer also lock it closed, so it cannot be swiped open.
        drawerLayout.setDrawerLockMode(fragment.isDrawerSupported() ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        findViewById(R.id.toolbar_details_layout).setVisibility(View.GONE);
        findViewById(R.id.toolbar_title_layout).setVisibility(View.VISIBLE);
        if (!fragment.isTitleAndLogoShouldBeDisabled()) {
            findViewById(R.id.toolbar_logo).setVisibility(View.VISIBLE);
        }
        // A screen resumed during fullscreen playback is told, as if fullscreen had just started.
        if (fullScreen) {
            fragment.onFullScreenPlaybackStarted();
        }
        invalidateOptionsMenu();
    }

    public void notifyFragmentExit(ItvFragmentType type, boolean analyticsNavigation) {
        if (analyticsNavigation) {
            // Analytics receive the screen type as its ordinal.
            getAnalyticsListener().onTabExit(type.ordinal());
        }
    }

    /** Tells the screen shown now that the playable changed (tablets keep details in sync). */
    protected void notifyFragmentForPlayable() throws FragmentDetachedException {
        getCurrentFragment().notifyPlayableUpdated();
    }

    public ManagerHolder getManagers() {
        return managers;
    }

    public DrawerController getDrawerController() {
        return drawerController;
    }

    public void onAssetClick(Object item, View view, Stripe stripe, StripeItem stripeItem) {
        if (item instanceof NavigationPage) {
            // A page that is a drawer item is selected there; any other page opens as a stripe
            // screen on the back stack.
            if (!drawerController.selectPage(((NavigationPage) item).id)) {
                presentFragment(StripeFragment.newInstance(ItvFragmentType.VOD_STOREFRONT, ((NavigationPage) item).getStripes(), false), null);
            }
            return;
        }
        if (item instanceof StripeItem) {
            // an item of a mixed stripe leads where its target stripe's button leads
            ((StripeItem) item).promiseTarget().subscribe(new Promise.UICallback<Object>(this) {
                @Override
                protected void onArrival(Object target) {
                    if (target instanceof Stripe) {
                        handleShowStripeDetails((Stripe) target, null, (StripeItem) item);
                    }
                }

                @Override
                protected void onError(Exception cause) {
                    ItvLog.w(TAG, "No target of " + item, cause);
                }
            });
            return;
        }
        if (!(item instanceof CommonInfo)) {
            ItvLog.w(TAG, "Can't open " + item);
            return;
        }
        final CommonInfo info = (CommonInfo) item;
        // Without a stripe style, a click opens details.
        final StripeStyle.OnClick onClick = stripe != null && stripe.style != null ? stripe.style.onClick : StripeStyle.OnClick.DETAILED_PAGE;
        // Channels, playback-control stripes and PLAY styles all play rather than open details.
        final boolean play = info.getType() == ItvObjectType.TV_CHANNEL
                || (stripe != null && stripe.contentType == Stripe.ContentType.PLAYBACK_CONTROL)
                || onClick == StripeStyle.OnClick.PLAY;
        // NONE is checked after play is worked out, so even a channel in such a stripe does
        // nothing.
        if (onClick == StripeStyle.OnClick.NONE) {
            return;
        }
        if (info instanceof ItvSmartHighlightObject && itvSession.isSmartHighlightEnabled()) {
            // the highlights of a game: recap, plays and players to choose from
            presentFragment(SmartHighlightMenuFragment.newInstance(info), null);
        } else if (play) {
            // Anonymous sessions go to the welcome or login flow instead of playing.
            if (sessionDataManager.isAnonymousLogin()) {
                showWelcomePageOrAnonymousLogin();
            } else {
                startPlaybackOf(info, false, -1);
            }
        } else {
            showDetails(info, view);
        }
    }

    /** "See all" of a stripe: where its button leads, by default the grid of its items. */
    public void handleShowStripeDetails(Stripe stripe, NavigationPage page, StripeItem stripeItem) {
        final StripeButton button = stripe.button;
        final int target = button != null ? button.targetType : StripeButton.NONE;
        if (target == StripeButton.NAVIGATE_TO_EPG) {
            // The EPG will show this stripe's lineup, so the chosen channel list is dropped.
            epgLineupStripe = stripe;
            channelListObject = null;
            drawerController.selectEpgPage();
        } else if (target == StripeButton.NAVIGATE_TO_PAGE && button.targetObjectId != null
                && drawerController.selectPage(button.targetObjectId)) {
            // the page is a drawer item
        } else if (target == StripeButton.NAVIGATE_TO_DOWNLOADS) {
            drawerController.selectDownloads();
        } else if (target == StripeButton.NAVIGATE_TO_SETTINGS) {
            showSettings();
        } else if (target == StripeButton.NAVIGATE_TO_APP && button.targetObjectId != null) {
            launchCustomApplication(button.targetObjectId);
        } else {
            // Reached by a NONE target, a missing button, an app target without an id, or a page
            // target whose page selectPage could not select.
            final SharedFragment fragment = makeGOPFragment(stripe);
            fragment.setActionBarTitle(stripe.getTitle());
            presentFragment(fragment, null);
        }
    }

    /** The grid of one stripe's items with filters (group of programs). */
    public SharedFragment makeGOPFragment(Stripe stripe) {
        return SharedFragment.newInstance(VodFilteredListFragment.class, stripe);
    }

    /** The grid of the downloadable VOD titles (the downloadable filter preselected), else the VOD page. */
    public void goToDownloadableGOP(boolean downloadableFilter) {
        if (!downloadableFilter) {
            drawerController.selectVodNavItem();
            return;
        }
        final String id = VodFilterItem.FILTER_DOWNLOADABLE_ID;
        // The stripe is built from the downloadable filter's id, with its name looked up in the
        // storefront manager, then shown as a grid.
        final VodStorefrontManager.VodStorefrontFilterStripe category = new VodStorefrontManager.VodStorefrontFilterStripe(id, -1,
                vodStorefrontManager.findFilter(id).getName(), VodStorefrontManager.StripeType.FILTER);
        presentFragment(makeGOPFragment(new Stripe.Builder(category, id).build()), null);
    }

    public void showDetails(CommonInfo commonInfo, View sharedView) {
        // the device classes present their own details screens
    }

    public void updateDetailsInfo(CommonInfo info) {
        try {
            final SharedFragment fragment = getCurrentFragment();
            // If the screen already shows this item (same URI), it refreshes in place rather than
            // stacking a second details screen.
            if (fragment.getParentObject() != null && info != null
                    && TextUtils.equals(((CommonInfo) fragment.getParentObject()).getUri(), info.getUri())) {
                fragment.refresh();
            } else {
                showDetails(info, null);
            }
        } catch (FragmentDetachedException | ClassCastException e) {
            // A parent object that is not a CommonInfo throws ClassCastException and is treated
            // like no screen.
            showDetails(info, null);
        }
    }

    public void onHiddenPoster() {
        ItvLog.d(TAG, "details poster not available");
    }

    public void showSettings() {
        final SharedFragment fragment = new SettingsFragment().setActionBarTitle(getString(R.string.set_lbl_settings));
        // The drawer item id, as a string, is the tag, so settings counts as a drawer page and
        // clears the back stack.
        presentFragment(fragment, String.valueOf(R.id.drawer_menu_settings));
    }

    public void presentAboutFragment() {
        final AboutViewData data = new AboutViewData(BuildConfig.VERSION_NAME, String.valueOf(BuildConfig.VERSION_CODE),
                null, BuildConfig.M11_SDK_VERSION, BuildConfig.PLAYER_VERSION, null, null,
                sessionDataManager.getDeviceId(), sessionDataManager.getCustomerId(), sessionDataManager.getAccountId());
        presentFragment(SharedFragment.newInstance(AboutFragment.class, data), null);
    }

    public void presentDownloadSettingsFragment() {
        presentFragment(SharedFragmentWrapper.newInstance(new DownloadSettingsFragment(), ItvFragmentType.SETTINGS_DOWNLOAD, false), null);
    }

    public void deeplinkToDownloadsSettingsFragment() {
        presentDownloadSettingsFragment();
    }

    public void presentUIComponentsFragment() {
        presentFragment(new UIComponentsFragment(), null);
    }

    public void showDownloads(String title, int itemId) {
        final SharedFragment fragment = new DownloadsFragment().setActionBarTitle(title);
        // itemId tags the screen as a drawer page, as in showSettings.
        presentFragment(fragment, String.valueOf(itemId));
    }

    public void showDownloadsEpisodes(String title, ItvVodSeriesObject series) {
        final SharedFragment fragment = SharedFragment.newInstance(DownloadsEpisodesFragment.class, series).setActionBarTitle(title);
        presentFragment(fragment, null);
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public void showDebugSettings() {
        // there is no debug settings screen in this build
        ItvLog.d(TAG, "debug settings not available");
    }

    /** Opens the web page of a drawer link item (manage account, manage devices). */
    public void linkOut(MenuItem item) {
        final int id = item.getItemId();
        // Manage devices and the placeholder item each have their own URL; every other item opens
        // the manage account URL.
        final int url = id == R.id.drawer_menu_manage_devices ? R.string.url_manage_devices_drawer
                : id == R.id.drawer_menu_manage_account_placeholder ? R.string.url_manage_account_placeholder
                : R.string.url_manage_account;
        launchApplication(getString(url));
    }

    public void launchCustomApplication(String appId) {
        sessionDataManager.promiseAppById(appId).subscribe(new Promise.UICallback<AppLibraryItem>(this) {
            @Override
            protected void onArrival(AppLibraryItem app) {
                // An id that resolves to null opens nothing.
                if (app != null) {
                    launchApplication(app.getUniversalLink());
                }
            }

            @Override
            protected void onError(Exception cause) {
                ItvLog.w(TAG, "No app " + appId, cause);
            }
        });
    }

    @Override
    protected void launchApplication(String url) {
        AppUtils.goToExternalUrl(this, url, this);
    }

    //endregion

    //region login, users and session expiry

    public void showWelcomePageOrAnonymousLogin() {
        // The welcome page, when the app has one, comes before any login screen.
        if (AppUtils.haveWelcomePage(this)) {
            presentFragment(new WelcomeMainFragment(), null);
        } else {
            showCognitoOrAnonymousLogin();
        }
    }

    public void showCognitoOrAnonymousLogin() {
        // The default username type resource decides: one type gets its own login screen, any
        // other gets the anonymous login.
        if (SessionDataManager.UsernameType.getByValue(getString(R.string.default_username_type)) == SessionDataManager.UsernameType.COGNITO) {
            presentFragment(new CognitoAuthLoginFragment(), null);
        } else {
            presentFragment(AnonymousLoginFragment.newInstance(sessionDataManager, sessionDataManager.getDeviceId()), null);
        }
    }

    /** Back to the login screen, which signs in with the stored (possibly new) credentials. */
    public void logout() {
        leaveHome();
        startLogin(null);
    }

    /** Before another login: analytics told (LOG_OFF for a signed-in session, which told LOGIN), playback stopped, the session's managers forgotten. */
    private void leaveHome() {
        if (sessionDataManager != null && !sessionDataManager.isAnonymousLogin()) {
            getAnalyticsListener().onLogout();
        }
        stopPlayback();
        itvSession.forgetHome(Promise.Amnesia.FULL);
    }

    /** The profile picker of the login screen over the main screen; a profile picked there is signed in by edgeLogin. */
    public void switchUsers() {
        // The picker's arguments come from the stored login preferences and the known accounts.
        final Bundle args = LoginUtils.readStoredPrefs(this, getSharedPreferences(SharedLogin.getLoginClassName(), MODE_PRIVATE),
                itvSession, usersDataManager.getAccounts(), getResources().getBoolean(R.bool.save_each_password));
        // Marks the picker as shown over the main screen rather than on the login screen.
        args.putBoolean(AuthFragment.EXTRA_SHOWING_ON_TOP, true);
        final ChooserAuthFragment chooser = new ChooserAuthFragment();
        chooser.setArguments(args);
        // Made visible here; the back stack listener from onCreate hides it again once the picker
        // leaves.
        findViewById(R.id.login_flipper_container).setVisibility(View.VISIBLE);
        // Put on the back stack so back closes the picker.
        getSupportFragmentManager().beginTransaction().replace(R.id.login_flipper, chooser).addToBackStack(null).commit();
    }

    /** The login screen signs in the profile picked over the main screen, keeping the stored accounts. */
    @Override
    public void edgeLogin(ItvSession.LoginData loginData) {
        leaveHome();
        final Bundle extras = new Bundle();
        // The extras mark an account switch and name the username to try.
        extras.putBoolean("SWITCHING_ACCOUNTS", true);
        extras.putString(AuthFragment.EXTRA_TRY_LOGIN_USERNAME, loginData.username);
        startLogin(extras);
    }

    /** Log out from the profile picker (or the signed-in profile deleted there): the stored login is forgotten. */
    @Override
    public void onLogout() {
        leaveHome();
        LoginUtils.clearLogin(itvSession, true, getSharedPreferences(SharedLogin.getLoginClassName(), MODE_PRIVATE));
        itvSession.logout();
        startLogin(null);
    }

    @Override
    public void onUserSelfDeleted() {
        onLogout();
    }

    /** The picker over the main screen hands its choice to edgeLogin; it waits for no account selection here. */
    @Override
    public Promise<UserAccountObject> getSelectAccountPromise() {
        return null;
    }

    @Override
    public void setLoginListener(LoginListener loginListener) {
    }

    @Override
    public void removeLoginListener(LoginListener loginListener) {
    }

    public void refreshUi(boolean forceLanding) {
        // The same call as at start-up, with the offline flag false and no deep link.
        drawerController.selectLandingPage(forceLanding, false, null);
    }

    private void startLogin(Bundle extras) {
        final Intent intent = new Intent(this, isTablet ? TabletLogin.class : SharedLogin.class);
        // NEW_TASK with CLEAR_TASK ends this task's activities, so back from login cannot return
        // here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }

    /** The session expired or is gone: back to login, which tells why. */
    @Override
    public void release() {
        leaveHome();
        final Bundle extras = new Bundle();
        // 0 when onCreate found no valid session; otherwise the login-failed message.
        extras.putInt("MESSAGE_ID", emergencyRelease ? 0 : R.string.login_msg_er_login_failed);
        startLogin(extras);
    }

    @Override
    public void migrationRelease() {
        // Unlike release, it does not go through leaveHome: analytics are not told of a logout and
        // the home managers are kept.
        stopPlayback();
        final Bundle extras = new Bundle();
        extras.putInt("MESSAGE_ID", R.string.migrating_error_message);
        startLogin(extras);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (drawerController != null) {
            drawerController.onConnectionChanged(connected);
        }
        try {
            getCurrentFragment().onConnectionChanged(connected);
        } catch (FragmentDetachedException ignored) {
        }
        if (downloadManager != null) {
            downloadManager.onConnectionChanged(connected);
        }
        // Losing the connection with downloads enabled jumps to Downloads, whatever screen was
        // shown.
        if (!connected && itvSession.isDownloadsEnabled()) {
            drawerController.selectDownloads();
        }
    }

    @Override
    public void onDataManagerUpdate(AbsDataManager dataManager, CommonInfo object, Exception error) {
        try {
            getCurrentFragment().notifyDataChanged(dataManager, object, error);
        } catch (FragmentDetachedException ignored) {
        }
    }

    //endregion

    //region parental control

    public void showUnlockDialog() {
        showUnlockDialog(null);
    }

    /**
     * Asks for the parental PIN and runs onSuccess once it unlocks; runs it at once when parental
     * control is not locked. Returns whether the dialog is shown.
     */
    @Override
    public boolean showUnlockDialog(Runnable onSuccess) {
        if (!parentalControlManager.isLocked()) {
            if (onSuccess != null) {
                onSuccess.run();
            }
            return false;
        }
        showPinDialog(onSuccess, null);
        return true;
    }

    private void showPinDialog(Runnable onSuccess, Runnable onCancel) {
        // One PIN dialog at a time. dismiss does not call the cancel listener, so the older
        // request's onCancel never runs.
        if (unlockDialog != null && unlockDialog.isShowing()) {
            unlockDialog.dismiss();
        }
        final EditText pin = new EditText(this);
        // Numeric input with masked digits.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pin.setHint(R.string.generic_lbl_enter_pin);
        // OK gets no listener here, so it would close the dialog without checking; the checking
        // listener is set in onShow. Cancel calls cancel(), so onCancel runs just as for back or a
        // touch outside.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.generic_lbl_pin_required)
                .setView(pin)
                .setPositiveButton(R.string.generic_btn_ok, null)
                .setNegativeButton(R.string.generic_btn_cancel, (d, which) -> d.cancel())
                .create();
        dialog.setOnCancelListener(d -> {
            if (onCancel != null) {
                onCancel.run();
            }
        });
        // The button exists only once the dialog is shown. A wrong PIN keeps the dialog open with
        // a new title and an empty field.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (parentalControlManager.unlock(pin.getText().toString())) {
                dialog.dismiss();
                // The drawer icon and the shown screen learn of the unlock before onSuccess runs.
                onParentalLockChanged();
                if (onSuccess != null) {
                    onSuccess.run();
                }
            } else {
                dialog.setTitle(R.string.generic_lbl_wrong_pin);
                pin.setText("");
            }
        }));
        // Dismissing the dialog brings back the hidden status bar if the player is fullscreen.
        dialog.setOnDismissListener(getFullscreenDialogsOnDismissListener());
        unlockDialog = dialog;
        dialog.show();
    }

    public void lockParental() {
        parentalControlManager.lock();
        onParentalLockChanged();
        // Locking while restricted content plays pauses it and shows the restricted view.
        if (currentPlayable != null && currentPlayable.isRestricted()) {
            stopRestrictedPlayback();
        }
    }

    private void onParentalLockChanged() {
        drawerController.setParentalIconState();
        try {
            getCurrentFragment().notifyParentalLockChanged();
        } catch (FragmentDetachedException ignored) {
        }
    }

    /** The lineup without or with adult channels, after the lock changed. */
    public void refreshLineupOnParental() {
        if (channelListObject != null) {
            // The chosen list is applied again, so its channels reload under the new lock state.
            setChannelListObject(channelListObject);
        } else if (epgDataManager != null) {
            epgDataManager.restoreChannelLineup();
        }
    }

    /** Drops a PIN request in flight, e.g. when the user zaps away from a locked channel. */
    public void resetParentalPromise() {
        if (parentalPromise != null) {
            parentalPromise.cancel();
            parentalPromise = null;
        }
        if (unlockDialog != null && unlockDialog.isShowing()) {
            unlockDialog.dismiss();
        }
    }

    @Override
    protected Promise<Void> promiseUnlockParental(CommonInfo parental) {
        // A new request cancels the older pending promise and closes its dialog.
        resetParentalPromise();
        final Promise<Void> promise = Promise.forLater();
        parentalPromise = promise;
        // The dialog is built on the UI thread whatever thread calls this. The right PIN resolves
        // the promise with null; cancelling resolves it with a ParentallyRestrictedException.
        runOnUiThread(() -> showPinDialog(
                () -> promise.resolve(Promise.<Void>forValue(null)),
                () -> promise.resolve(Promise.<Void>forError(new ParentallyRestrictedException(parental, "PIN not given")))));
        return promise;
    }

    @Override
    protected void scheduleParentalRecheck(long timeToWait, Playable playback) {
        // Only one recheck is pending at a time; the old one is removed before the new one is
        // posted.
        if (parentalRecheck != null) {
            playbackHandler.removeCallbacks(parentalRecheck);
        }
        parentalRecheck = () -> {
            parentalRecheck = null;
            if (mPlayer != null && mPlayer.isActive()) {
                // Asks again for the same playable with the recheck command id, but only if the
                // player is still active when the time comes.
                startPromisePlayback(new MseBundle(playback, -1, THIS_SCREEN, PARENTAL_RECHECK_COMMAND), false);
            }
        };
        // A negative wait runs on the next loop; for example, -500 ms becomes 0.
        playbackHandler.postDelayed(parentalRecheck, Math.max(0, timeToWait));
    }

    @Override
    protected void stopRestrictedPlayback() {
        if (mPlayer != null && mPlayer.isActive()) {
            mPlayer.pause();
            mPlayer.showRestrictedContent();
        }
    }

    @Override
    protected void setPlaybackDetails(CommonInfo parental) {
        setDisplayedDetails(parental);
        if (mPlayer != null && parental != null) {
            mPlayer.setDetailsObject(parental);
        }
    }

    @Override
    protected void onScheduleSwitch(PlayableCopy toPlay, CommonInfo displayedDetails, CommonInfo parental) {
        // Details switch only when the parental object's URI differs from the displayed one, or
        // when nothing is displayed.
        if (parental != null && (displayedDetails == null || !TextUtils.equals(displayedDetails.getUri(), parental.getUri()))) {
            setPlaybackDetails(parental);
        }
    }

    //endregion

    //region playback

    public void startPlaybackOf(CommonInfo info, boolean forceGet) {
        startPlaybackOf(info, forceGet, -1);
    }

    /**
     * Plays the item here, on the Cast receiver or on the chosen companion screen. position is in
     * seconds, -1 for the item's own.
     */
    public void startPlaybackOf(CommonInfo info, boolean forceGet, int position) {
        if (info == null) {
            return;
        }
        // A remote companion gets a push command instead of local playback, with a negative
        // position sent as 0; for example, -1 becomes 0.
        if (companionDevice != null && companionDevice != THIS_SCREEN) {
            try {
                StbManager.getInstance().sendPushCommand(companionDevice, info, Math.max(position, 0));
            } catch (StbManager.DeviceNotFoundException e) {
                // A device gone from the network is reported, and playback falls back to this
                // screen for the next request.
                showCompanionDeviceUnavailable();
            } catch (InstantiationException e) {
                ItvLog.d(TAG, e.toString());
            }
            return;
        }
        // the next swipe starts from the channel tuned here
        lastChannelPosition = -1;
        // Passes whether Cast is connected or connecting; the inherited flow then calls play or
        // one of the playback* error methods.
        startPromisePlayback(new MseBundle(info, position, THIS_SCREEN, null, true, forceGet), isConnectedOrConnectingToGoogleCast());
    }

    @Override
    protected void play(MseBundle request, Playable playback, PlayableResource resource, CommonInfo info,
                        long castParentalSessionTimeoutMillis, boolean isParentalLock) {
        // With Cast connected or connecting, the resource loads on the receiver and the local
        // player is untouched.
        if (isConnectedOrConnectingToGoogleCast()) {
            castPlayback(playback, resource, info);
            return;
        }
        if (mPlayer == null) {
            // Created lazily on the first local playback and drawn inside playerHolder.
            mPlayer = new MobilePlayerImpl(this, playerHolder, new Promise.Holder(Promise.Fragile.from(this)));
        }
        // Set on each playback, so a changed playerListener takes effect.
        mPlayer.setPlayerListener(new LoggablePlayerListener(playerListener));
        mPlayer.setFullScreenManager(getPlayerManager());
        // info, when given, is what the player shows and the parental checks read; otherwise the
        // playable itself.
        currentPlayable = info != null ? info : playback;
        playerHolder.setVisibility(View.VISIBLE);
        layoutPlayerHolder();
        mPlayer.setDetailsObject(currentPlayable);
        mPlayer.setItvObject(playback, resource, true);
        // Downloaded assets record their playback start with the download manager.
        if (playback instanceof OfflineAssetObject && downloadManager != null) {
            downloadManager.setPlaybackStartTs(playback.getContentId());
        }
        // Only a request sent by a companion with a command id gets an OK status back.
        if (request.commandSource != null && request.commandSource != THIS_SCREEN && request.commandId != null) {
            sendStatusUpdate(request, PlayStatus.OK);
        }
    }

    private void castPlayback(Playable playback, PlayableResource resource, CommonInfo info) {
        final CastSession session = castContext.getSessionManager().getCurrentCastSession();
        final RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        // With no receiver client or no resource, nothing loads and currentPlayable keeps its old
        // value.
        if (client == null || resource == null) {
            return;
        }
        final CommonInfo details = info != null ? info : playback;
        // The receiver gets the URI and source type as custom data alongside the stream.
        final JSONObject customData = new JSONObject();
        try {
            customData.put("uri", playback.getUri());
            customData.put("type", playback.getExternalSourceType().getType());
        } catch (JSONException e) {
            ItvLog.w(TAG, e.toString());
        }
        // Channels stream as live and everything else as buffered. The content type is always the
        // HLS playlist type.
        final MediaInfo mediaInfo = new MediaInfo.Builder(resource.getPlaybackUrl())
                .setStreamType(playback.getType() == ItvObjectType.TV_CHANNEL ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/x-mpegurl")
                .setMetadata(MediaMetadataFactory.from(details))
                .setCustomData(customData)
                .build();
        // Position is in seconds and Cast takes milliseconds: 90 becomes 90000, and -1 becomes 0.
        client.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo)
                .setCurrentTime(Math.max(0, playback.getPosition()) * 1000L).setAutoplay(true).build());
        currentPlayable = details;
    }

    private void stopPlayback() {
        // A pending playback request is cancelled too, so it cannot start after the stop.
        cancelPromisePlayback();
        if (mPlayer != null && mPlayer.isActive()) {
            mPlayer.stop();
        }
    }

    public MobilePlayer getPlayer() {
        return mPlayer;
    }

    public CommonInfo getCurrentPlayback() {
        return currentPlayable;
    }

    protected boolean isPlayerFullscreen() {
        return fullScreen;
    }

    protected boolean isPipEnabled() {
        // Picture in picture is offered on phones only.
        return !isTablet;
    }

    public boolean isPipActive() {
        return pipActive;
    }

    public void setPipActive(boolean active) {
        // On tablets any request leaves it false, and the player still removes its PiP elements.
        pipActive = active && isPipEnabled();
        if (mPlayer != null) {
            if (pipActive) {
                mPlayer.addPipLayoutElements();
            } else {
                mPlayer.removePipLayoutElements();
            }
        }
        layoutPlayerHolder();
    }

    /** Fullscreen, a small window in the corner (picture in picture), or inline under the toolbar. */
    private void layoutPlayerHolder() {
        if (playerHolder == null) {
            return;
        }
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerHolder.getLayoutParams();
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Rules and margins left by the previous mode are cleared before the current mode adds its
        // own.
        params.removeRule(RelativeLayout.BELOW);
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.rightMargin = 0;
        params.bottomMargin = 0;
        if (fullScreen) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (pipActive) {
            // Half the screen width at 16:9; a 1080 px wide screen gives 540 by 303 (integer
            // division).
            params.width = screenWidth / 2;
            params.height = params.width * 9 / 16;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.pip_window_margin_end);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pip_window_margin_bottom);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Full width at 16:9 under the toolbar; a 1080 px wide screen gives a height of 607.
            params.height = screenWidth * 9 / 16;
            params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        }
        playerHolder.setLayoutParams(params);
    }

    public void setSmartHighlightPositionForResume(int position) {
        try {
            final SharedFragment fragment = getCurrentFragment();
            // Negative positions are ignored.
            if (fragment instanceof SmartHighlightMenuFragment && position >= 0) {
                ((SmartHighlightMenuFragment) fragment).setCurrentPlaybackPosition(position);
            }
        } catch (FragmentDetachedException ignored) {
        }
    }

    public void setLastChannelPosition(int position) {
        lastChannelPosition = position;
    }

    public TvChannel[] getChannelLineup() {
        // Empty rather than null without an EPG manager, so callers can loop without a check.
        return epgDataManager != null ? epgDataManager.getChannelLineup() : new TvChannel[0];
    }

    public ChannelListObject getChanelListObject() {
        return channelListObject;
    }

    /** Shows the channels of the chosen channel list in the EPG and the player's channel list. */
    public void setChannelListObject(ChannelListObject listObject) {
        channelListObject = listObject;
        // The choice is kept even when it cannot be applied yet, so refreshLineupOnParental can
        // apply it later.
        if (epgDataManager == null || listObject == null) {
            return;
        }
        // The all-channels list clears the lineup name; any other list sets its own name.
        epgDataManager.setCurrentLineupName(listObject.isAllChannels() ? null : listObject.getName());
        listObject.getChannels().subscribe(new Promise.UICallback<TvChannel[]>(this) {
            @Override
            protected void onArrival(TvChannel[] channels) {
                // All channels, or a list that gave no channels, restores the full lineup.
                if (listObject.isAllChannels() || channels == null) {
                    epgDataManager.restoreChannelLineup();
                } else {
                    epgDataManager.setChannelLineup(channels);
                }
                // The current screen hears of it as of any EPG update, and a shown live TV screen
                // also gets the new lineup directly.
                onDataManagerUpdate(epgDataManager, null, null);
                try {
                    final SharedFragment fragment = getCurrentFragment();
                    if (fragment instanceof LiveTvFragment) {
                        ((LiveTvFragment) fragment).updateEpgView(getChannelLineup(), listObject);
                    }
                } catch (FragmentDetachedException ignored) {
                }
            }

            @Override
            protected void onError(Exception cause) {
                ItvLog.w(TAG, "Channel list not loaded", cause);
            }
        });
    }

    public Stripe getEpgLineupStripe() {
        return epgLineupStripe;
    }

    /** The wall-clock time shown by the player: the program time for catch-up, else now. */
    public long getCurrentPlaybackDateTime() {
        if (mPlayer != null && mPlayer.isActive() && currentPlayable instanceof ItvTvAssetObject
                && currentPlayable.getType() == ItvObjectType.TV_SCHEDULE) {
            // Program start plus the player's current position, so seeking in catch-up moves the
            // time shown.
            return ((ItvTvAssetObject) currentPlayable).getStartDateTime() + mPlayer.getCurrentPosition();
        }
        return System.currentTimeMillis();
    }

    @Override
    protected void playbackNonExistent(MseBundle request) {
        showPlaybackError(request, PlayStatus.NO_CONTENT, R.string.playback_msg_nt_content_unplayable);
    }

    @Override
    protected void playbackRestricted(MseBundle request, PlayStatus status) {
        // PARENTAL gets the restricted-content message; any other status gets the blocked-content
        // message.
        showPlaybackError(request, status, status == PlayStatus.PARENTAL ? R.string.parental_msg_nt_restricted_content
                : R.string.playback_msg_er_content_blocked);
    }

    @Override
    protected void playbackTechnicallyUnavailable(MseBundle request, int errorCode) {
        final Pair<Integer, Integer> message = getMessageForPrmError(request, errorCode);
        // Only the text of the pair is used; showPlaybackError supplies the title itself.
        showPlaybackError(request, PlayStatus.TECHNICALLY_UNPLAYABLE, message.second);
    }

    @Override
    protected void playbackNotPurchased(MseBundle request) {
        // Only requests from this screen prompt to buy; companion requests fall through and get
        // NOT_PURCHASED back.
        if (request.commandSource == THIS_SCREEN && (request.playback instanceof TvChannel || request.playback instanceof TvProgram)) {
            // a PPV channel or event, bought through the PPV module
            sessionDataManager.getInfoProvider().createBuyPromptDialog((dialog, which) -> purchasePpv(request), this);
            return;
        }
        // An item not yet bought can be rented; one already bought falls through to the error.
        if (request.commandSource == THIS_SCREEN && request.playback instanceof Purchasable && !((Purchasable) request.playback).isPurchased()) {
            sessionDataManager.getInfoProvider().createBuyPromptDialog((dialog, which) -> purchase(request), this);
            return;
        }
        showPlaybackError(request, PlayStatus.NOT_PURCHASED, R.string.playback_msg_er_purchase_restriction);
    }

    /** The confirmed PPV purchase: once the backoffice took the payment, the channel or event plays. */
    private void purchasePpv(MseBundle request) {
        managers.ppvController.purchaseSinglePpv(request.playback).subscribe(new Promise.UICallback<Ppv.PpvPurchaseTxnStatus>(this) {
            @Override
            protected void onArrival(Ppv.PpvPurchaseTxnStatus status) {
                if (status == Ppv.PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_SUCCESS) {
                    // On success the channel or event plays at the requested position; any other
                    // status, or an error, shows the purchase error.
                    startPlaybackOf(request.playback, false, request.position);
                } else {
                    showPlaybackError(request, PlayStatus.NOT_PURCHASED, R.string.playback_msg_er_purchase_restriction);
                }
            }

            @Override
            protected void onError(Exception e) {
                showPlaybackError(request, PlayStatus.NOT_PURCHASED, R.string.playback_msg_er_purchase_restriction);
            }
        });
    }

    /** The confirmed rent: the purchase, the downloads told of it, then the rented item plays. */
    private void purchase(MseBundle request) {
        edgeManager.getPurchasePromise((Purchasable) request.playback).subscribe(new Promise.UICallback<Pair<VideoDetails, Playable>>(this) {
            @Override
            protected void onArrival(Pair<VideoDetails, Playable> purchased) {
                if (downloadManager != null) {
                    downloadManager.onItemPurchased(purchased.first);
                }
                // Plays the playable returned by the purchase, not the one in the request, at the
                // request's position.
                startPlaybackOf(purchased.second, true, request.position);
            }

            @Override
            protected void onError(Exception e) {
                showPlaybackError(request, PlayStatus.NOT_PURCHASED, R.string.playback_msg_er_purchase_restriction);
            }
        });
    }

    @Override
    protected void playbackNoEncryptionInfo() {
        CommonDialog.createNew(this, getString(R.string.generic_lbl_error_title),
                getString(R.string.playback_msg_nt_content_unplayable)).show();
    }

    private void showPlaybackError(MseBundle request, PlayStatus status, int messageId) {
        if (request != null && request.commandSource != null && request.commandSource != THIS_SCREEN) {
            // a companion asked for it: it gets the status, this screen shows nothing
            sendStatusUpdate(request, status);
            return;
        }
        CommonDialog.createNew(this, getString(R.string.generic_lbl_error_title), getString(messageId)).show();
    }

    /**
     * Title and text (string ids) for a failed playback resource request: PRM resource error codes
     * (1003 blocked, 1004 no playable resource), 502 for too many streams, 10000 for other errors of
     * the PCA (DRM) bridge, 0 when the cause is unknown.
     */
    public static Pair<Integer, Integer> getMessageForPrmError(MseBundle request, int errorCode) {
        final int text;
        switch (errorCode) {
            case 502:
                text = R.string.playback_msg_er_connectivity_max_streams;
                break;
            case 1003:
                text = R.string.playback_msg_er_content_blocked;
                break;
            case 1004:
            case 10000:
                text = R.string.playback_msg_nt_content_unplayable;
                break;
            default:
                // Every other code, 0 included, gets the loading-data message.
                text = R.string.playback_msg_er_loading_data;
                break;
        }
        return new Pair<>(R.string.generic_lbl_error_title, text);
    }

    @Override
    protected void requestTranscoding(Playable playable) {
        try {
            final StbManager stbManager = StbManager.getInstance();
            // Only the first device with transcoding capability gets the command; with none,
            // nothing is sent.
            for (ItvScreenDevice device : stbManager.getDevicesWithCapability(ItvScreenDevice.ItvScreenCapability.TRANSCODING)) {
                stbManager.sendTranscodeCommand(device, playable.getUri(), playable.getExternalSourceType());
                return;
            }
        } catch (InstantiationException | StbManager.DeviceNotFoundException e) {
            ItvLog.d(TAG, e.toString());
        }
    }

    /**
     * Playback analytics go through the listener's handler, which holds back a channel's tune-in for 30 s and
     * debounces trick play; arg1 0 on a stop is the end of the content.
     */
    private static void postPlaybackEvent(int what, int arg1, int arg2, PlayableCopy playable, CommonInfo subObject, PlayMode mode) {
        // One message per event goes to the static analytics handler, with what, the two args and
        // an AnalyticsBundle as payload.
        AnalyticsEventListenerImpl.ANALYTICS_HANDLER.obtainMessage(what, arg1, arg2,
                new AnalyticsBundle(playable, subObject, mode.ordinal())).sendToTarget();
    }

    /** The player's callbacks: playback state of this screen, shared by the device listeners. */
    public class AbsPlayerListener implements PlayerListener {

        @Override
        public void onStop(PlayableCopy playable, CommonInfo resource, PlayMode mode, boolean exitPlayer, boolean toNext,
                           boolean positionLesIsChecked, int pos) {
            // toNext means the next item follows at once, so the size, the holder and the recheck
            // stay as they are.
            if (!toNext && fullScreen) {
                getPlayerManager().restoreSize();
            }
            // Sent with arg1 1 and the stop position, unlike onFinish.
            postPlaybackEvent(AnalyticsEventListenerImpl.PLAYBACK_EVENT_STOP, 1, pos, playable, resource, mode);
            if (!toNext) {
                // A real stop also leaves picture in picture, hides the player and drops the
                // parental recheck.
                setPipActive(false);
                playerHolder.setVisibility(View.GONE);
                if (parentalRecheck != null) {
                    playbackHandler.removeCallbacks(parentalRecheck);
                    parentalRecheck = null;
                }
            }
        }

        @Override
        public void onStartPlayback(PlayableCopy playable, PlayMode mode, boolean isFromPip) {
            // The displayed details, when set, stand for what plays; otherwise the playable
            // itself.
            final CommonInfo details = getDisplayedDetails();
            currentPlayable = details != null ? details : playable;
            postPlaybackEvent(AnalyticsEventListenerImpl.PLAYBACK_EVENT_START, 0, 0, playable, currentPlayable, mode);
        }

        @Override
        public void onPlayerStopEvent(PlayableCopy playable, PlayMode mode, boolean isPrerollOrAd, long currentPosition) {
        }

        @Override
        public void onSeek(PlayableCopy playable, PlayMode mode, boolean useTrickplay, int position) {
        }

        @Override
        public void onPause(PlayableCopy playable, PlayMode mode) {
            postPlaybackEvent(AnalyticsEventListenerImpl.PLAYBACK_EVENT_TRICK_PLAY, AnalyticsEventListenerImpl.ANALYTICS_EVENT_PAUSE, 0,
                    playable, currentPlayable, mode);
        }

        @Override
        public void onFinish(PlayableCopy playable, PlayMode mode) {
            postPlaybackEvent(AnalyticsEventListenerImpl.PLAYBACK_EVENT_STOP, 0, 0, playable, currentPlayable, mode);
            // Cleared so the parental checks no longer see a finished item.
            currentPlayable = null;
        }

        /** A swipe up on the player tunes the next playable channel of the lineup, a swipe down the previous one. */
        @Override
        public void onGesture(int gestureType) {
            final TvChannel[] lineup = getChannelLineup();
            // Looked up once from what the player plays. startPlaybackOf resets it to -1, so it is
            // set again after that call.
            if (lastChannelPosition == -1) {
                final Playable playing = mPlayer.pullPlayable();
                lastChannelPosition = playing != null ? EpgDataManager.findChannel(epgDataManager.getChannelByUri(playing.getUri()), lineup) : -1;
            }
            // FOCUS_UP goes forward and anything else goes back; from position 4, a swipe up tunes
            // the next playable channel after 4.
            final TvChannel channel = gestureType == View.FOCUS_UP
                    ? EpgDataManager.getNextPlayableChannel(lineup, lastChannelPosition, true)
                    : EpgDataManager.getPrevPlayableChannel(lineup, lastChannelPosition, true);
            if (channel != null) {
                startPlaybackOf(channel, false);
                lastChannelPosition = EpgDataManager.findChannel(channel, lineup);
            }
        }

        @Override
        public void startPlayback(CommonInfo commonInfo, int resumePosition, boolean useTrickplay, boolean restartOnFail) {
            startPlaybackOf(commonInfo, restartOnFail, resumePosition);
        }

        @Override
        public void onError(PlayableCopy playable, PlayableResource resource, PlayMode mode, int errorCode, Exception e) {
            ItvLog.w(TAG, "playback error " + errorCode, e);
        }
    }

    /** Player size and bookmarks, and the playback commands of companion screens. */
    public class AbsPlayerManager implements PlayerManager {

        @Override
        public Promise<Void> setWatched(Playable p, int resume, boolean watchLiveTv) {
            // The local download record is updated even offline; the server bookmark runs as a
            // session promise.
            if (downloadManager != null) {
                downloadManager.updateWatched(p);
            }
            return itvSession.makePromise("setWatched", () -> {
                // Channels get no bookmark.
                if (p.getType() != ItvObjectType.TV_CHANNEL && edgeManager != null) {
                    edgeManager.setBookmark(p);
                }
                return Promise.<Void>forValue(null);
            });
        }

        @Override
        public void setBookmark(Playable p, int resume, CommonInfo resource) {
            if (downloadManager != null) {
                downloadManager.updateBookmark(p);
            }
            // Online only; the result is subscribed to but ignored.
            if (SharedUtils.isConnectedOrConnectingToInternet(SharedMain.this) && edgeManager != null) {
                itvSession.makePromise("setBookmark", () -> {
                    edgeManager.setBookmark(p);
                    return Promise.<Void>forValue(null);
                }).subscribe((Promise.Callback<Void>) future -> { });
            }
        }

        @Override
        public void hideStatusBar() {
            // Acts only while fullscreen; getFullscreenDialogsOnDismissListener calls this when a
            // dialog closes.
            if (fullScreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        @Override
        public void showStatusBar() {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        @Override
        public void goFullScreen() throws InstantiationException {
            fullScreen = true;
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // The drawer is locked and the fragment holder made invisible (still laid out) while
            // the player covers the screen.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            fragmentHolder.setVisibility(View.INVISIBLE);
            layoutPlayerHolder();
            hideStatusBar();
            try {
                getCurrentFragment().onFullScreenPlaybackStarted();
            } catch (FragmentDetachedException ignored) {
            }
        }

        @Override
        public void restoreSize() {
            // fullScreen must be false before layoutPlayerHolder and onFragmentResumed run,
            // because both read it.
            fullScreen = false;
            showStatusBar();
            fragmentHolder.setVisibility(View.VISIBLE);
            layoutPlayerHolder();
            try {
                final SharedFragment fragment = getCurrentFragment();
                fragment.onFullScreenPlaybackStopped();
                // onFragmentResumed restores the toolbar and drawer state of the screen shown.
                onFragmentResumed(fragment);
            } catch (FragmentDetachedException ignored) {
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
            }
        }

        @Override
        public boolean isFullScreen() {
            return fullScreen;
        }

        @Override
        public void onStoppingPlayback() {
            cancelPromisePlayback();
        }

        /** A companion screen hands its playback over to this one. */
        @Override
        public void pushContent(ItvScreenDevice device, int commandId, String uri, int position, String contentSource) {
            final ExternalSourceType source = ExternalSourceType.parse(contentSource);
            itvSession.makePromise("pushContent " + uri, () -> {
                // Back-office or unknown sources resolve through the edge manager; other sources
                // through the memorised recordings.
                final CommonInfo info = source == ExternalSourceType.BACKOFFICE || source == null
                        ? AbsDataManager.get(uri, edgeManager)
                        : RecordingsUtils.getMemorizedObject(uri, source.name(), recordingsDataManager);
                return Promise.forValue(info);
            }).subscribe(new Promise.UICallback<CommonInfo>(SharedMain.this) {
                @Override
                protected void onArrival(CommonInfo info) {
                    // The swipe position restarts as in startPlaybackOf. The sender and command id
                    // go in the request, so the status goes back to the sender.
                    lastChannelPosition = -1;
                    startPromisePlayback(new MseBundle(info, position, device, commandId), isConnectedOrConnectingToGoogleCast());
                }

                @Override
                protected void onError(Exception cause) {
                    ItvLog.w(TAG, "pushed content not found: " + uri, cause);
                }
            });
        }

        @Override
        public void availableContent(ItvScreenDevice designatedTarget, int commandId, String uri, String playbackUrl) {
            ItvLog.d(TAG, "content available on " + designatedTarget + ": " + uri);
        }

        @Override
        public void onNotificationReceived(ItvScreenDevice device, int commandId, PlayStatus status) {
            if (status != null && status != PlayStatus.OK) {
                // Only failures are shown, as the device name and the status.
                runOnUiThread(() -> Toast.makeText(SharedMain.this, device.getName() + ": " + status, Toast.LENGTH_SHORT).show());
            }
        }

        /** What this screen plays, for a companion that pulls it. */
        @Override
        public Playable pullContent() {
            return mPlayer != null && mPlayer.isActive() ? mPlayer.pullPlayable() : null;
        }

        @Override
        public void stopPlayback(int commandId) {
            SharedMain.this.stopPlayback();
        }
    }

    //endregion

    //region multiscreen

    @Override
    public ItvScreenDevice getCompanionDevice() {
        return companionDevice;
    }

    @Override
    protected ItvScreenDevice getThisDevice() {
        return THIS_SCREEN;
    }

    @Override
    public CompanionScreenType getCompanionScreenType() {
        // UNAVAILABLE only when onCreate has not set this screen.
        if (companionDevice == null) {
            return CompanionScreenType.UNAVAILABLE;
        }
        return companionDevice == THIS_SCREEN ? CompanionScreenType.LOCAL : CompanionScreenType.COMPANION;
    }

    /** null chooses this screen. */
    public void setCompanionDevice(ItvScreenDevice device) {
        companionDevice = device != null ? device : THIS_SCREEN;
        sessionDataManager.getInfoProvider().setCompanionDevice(companionDevice);
        if (drawerController != null) {
            drawerController.companionDeviceUpdated();
        }
    }

    public boolean hasRemoteControlledCompanion() {
        return companionDevice != null && companionDevice != THIS_SCREEN
                && companionDevice.hasCapability(ItvScreenDevice.ItvScreenCapability.REMOTE);
    }

    /** The companion screens found on the network (push, pull or remote control). */
    protected ItvScreenDevice[] getAvailableDevices() throws InstantiationException {
        final List<ItvScreenDevice> devices = StbManager.getInstance().getDevicesWithAnyCapability(ItvScreenDevice.ItvScreenCapability.PUSH_PULL_REMOTE);
        return devices.toArray(new ItvScreenDevice[0]);
    }

    /** This screen followed by the companion screens. */
    public List<ItvScreenDevice> getMseDevices() throws InstantiationException {
        final List<ItvScreenDevice> devices = new ArrayList<>();
        devices.add(THIS_SCREEN);
        devices.addAll(Arrays.asList(getAvailableDevices()));
        return devices;
    }

    public void mseDevicesUpdated(ItvScreenDevice[] devices) {
        // A chosen companion missing from the list, or a null list, falls back to this screen;
        // otherwise only the drawer refreshes.
        if (companionDevice != null && companionDevice != THIS_SCREEN
                && (devices == null || !Arrays.asList(devices).contains(companionDevice))) {
            setCompanionDevice(THIS_SCREEN);
        } else if (drawerController != null) {
            drawerController.companionDeviceUpdated();
        }
    }

    /** Falls back to this screen when the companion is gone from the list. */
    public void changeCompanionDeviceIfNotPresented() {
        try {
            mseDevicesUpdated(getAvailableDevices());
        } catch (InstantiationException e) {
            // Without a StbManager instance, this screen is the only target left.
            setCompanionDevice(THIS_SCREEN);
        }
    }

    public void showMse() {
        // the device classes show their own device lists
    }

    protected void showCompanionDeviceUnavailable() {
        final String name = companionDevice != null ? companionDevice.getName() : "";
        // The name is read before the fallback, which would replace it with this screen.
        Toast.makeText(this, name + ": " + getString(R.string.playback_msg_nt_content_unplayable), Toast.LENGTH_SHORT).show();
        setCompanionDevice(THIS_SCREEN);
    }

    /** Asks again for the PIN when restricted content shows after the player left fullscreen. */
    protected void checkIfShouldLockAndProceed() {
        // Restricted playback stops only while the lock is on.
        if (currentPlayable != null && currentPlayable.isRestricted() && parentalControlManager.isLocked()) {
            stopRestrictedPlayback();
        }
    }

    @Override
    public void itvScreenListUpdated(ItvScreenDevice[] itvScreenDevices) {
        onMultiscreenUpdate(itvScreenDevices);
        mseDevicesUpdated(itvScreenDevices);
    }

    @Override
    public void itvScreenAdded(ItvScreenDevice itvScreenDevice) {
        if (drawerController != null) {
            drawerController.companionDeviceUpdated();
        }
    }

    @Override
    public void itvScreenRemoved(ItvScreenDevice itvScreenDevice) {
        // Removing the chosen companion returns playback to this screen; removing any other device
        // changes nothing here.
        if (itvScreenDevice.equals(companionDevice)) {
            setCompanionDevice(THIS_SCREEN);
        }
    }

    @Override
    public void itvScreenAddCompanionDeviceIfPresentedToList() {
        changeCompanionDeviceIfNotPresented();
    }

    /** Keys sent by a companion's remote control act as if pressed on this device. */
    @Override
    public void emulateKey(ItvScreenRemoteKey key) {
        final int keyCode = key.getAndroidKeycode();
        // Down then up make one full key press, dispatched on the UI thread.
        runOnUiThread(() -> {
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        });
    }

    /** A spoken "tune" plays the channel named (title or number); anything else is searched for. */
    @Override
    public void onVoiceCommandReceived(StbManager.VoiceCommand voiceCommand) {
        final String query = voiceCommand.getQuery();
        if (voiceCommand.getAction() == StbManager.VoiceCommand.VoiceAction.TUNE) {
            for (TvChannel channel : getChannelLineup()) {
                // Titles match ignoring case and numbers match exactly; the first match in lineup
                // order plays. No match, or any action other than tune, searches for the query.
                if (query.equalsIgnoreCase(channel.getTitle()) || query.equals(channel.getChannelNumber())) {
                    startPlaybackOf(channel, false);
                    return;
                }
            }
        }
        presentSearch(query, null);
    }

    @Override
    public void onEasMenuKey() {
    }

    @Override
    public void onEasStart() {
    }

    @Override
    public void onEasStop(int signalStrength) {
        runOnUiThread(() -> {
            if (easDialog != null) {
                easDialog.dismiss();
                easDialog = null;
            }
        });
    }

    /** The alert's text stays on screen until the user closes it or the alert stops. */
    @Override
    public void onEasSignal(StbManager.EASCommand command) {
        runOnUiThread(() -> {
            // A new alert replaces the one on screen.
            if (easDialog != null) {
                easDialog.dismiss();
            }
            easDialog = new AlertDialog.Builder(this).setTitle(command.getEasInfo()).setMessage(command.getContent())
                    .setPositiveButton(R.string.generic_btn_ok, null).show();
        });
    }

    @Override
    public void onEasSwitchToChannel(StbManager.EASCommand command) {
        // Goes through startPlaybackOf, so a chosen companion gets the alert channel pushed.
        runOnUiThread(() -> startPlaybackOf(command.getEasChannel(), false));
    }

    @Override
    public void onEasKeyBlock(boolean block) {
    }

    public void attemptToSwitchCastMse() {
        stopChromecastOrMseService();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Stores the opposite of the current Cast integration, then recreates the activity.
        preferences.edit().putBoolean(SessionDataManager.CAST_ENABLED, !sessionDataManager.hasCastIntegration()).apply();
        recreate();
    }

    //endregion

    //region Cast

    private void initCast() {
        try {
            castContext = CastContext.getSharedInstance(this);
            castContext.getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
            // The mini controller stub is inflated only once Cast is set up.
            final ViewStub stub = findViewById(R.id.cast_controller);
            if (stub != null) {
                stub.inflate();
            }
            // A session already running at start is handled like a fresh connection.
            if (isConnectedOrConnectingToGoogleCast()) {
                onCastConnected();
            }
        } catch (Exception e) {
            // no Google Play services: the app runs without Cast
            ItvLog.w(TAG, "Cast not available: " + e);
            // With castContext null, every Cast path is off.
            castContext = null;
        }
    }

    private void onCastConnected() {
        // Local playback moves to the receiver: the player stops here, then startPlaybackOf sees
        // Cast connected and loads there at the same position.
        if (mPlayer != null && mPlayer.isActive()) {
            final Playable playing = mPlayer.pullPlayable();
            mPlayer.stop();
            if (playing != null) {
                startPlaybackOf(playing, false, playing.getPosition());
            }
        }
        // The notification service is started on each connection.
        startService(new Intent(this, VideoCastNotificationService.class));
        invalidateOptionsMenu();
    }

    private void onCastDisconnected() {
        // The parental status goes back to LOADING and the URI clears, so the next session checks
        // afresh.
        CastManager.getInstance().onParentalStatusUpdated(CastManager.CastParentalStatus.LOADING);
        CastManager.getInstance().setUri(null);
        invalidateOptionsMenu();
    }

    /** The Cast notification shows while this screen is in the background. */
    private void updateCastNotification(boolean visible) {
        if (!isConnectedOrConnectingToGoogleCast()) {
            return;
        }
        final Intent intent = new Intent(this, VideoCastNotificationService.class);
        intent.setAction(VideoCastNotificationService.ACTION_VISIBILITY);
        intent.putExtra("visible", visible);
        try {
            // Starting a service while the app is in the background can throw
            // IllegalStateException; the update is then skipped.
            startService(intent);
        } catch (IllegalStateException e) {
            ItvLog.w(TAG, "Cast notification not updated: " + e);
        }
    }

    public boolean isConnectedOrConnectingToGoogleCast() {
        if (castContext == null) {
            return false;
        }
        final CastSession session = castContext.getSessionManager().getCurrentCastSession();
        return session != null && (session.isConnected() || session.isConnecting());
    }

    public void stopChromecastOrMseService() {
        if (isConnectedOrConnectingToGoogleCast()) {
            castContext.getSessionManager().endCurrentSession(true);
        }
        setCompanionDevice(THIS_SCREEN);
    }

    @Override
    public void onUpdateReceived(String uri, ExternalSourceType type, CastManagerDataListener listener) {
        final CastSession session = castContext != null ? castContext.getSessionManager().getCurrentCastSession() : null;
        // The parental check runs on its own thread with the session current at this call, which
        // may be null.
        new Thread(new CastParentalCheckRunnable(this, type, uri, listener, session)).start();
    }

    @Override
    public void onRestrictedMiniControllerClicked() {
        // The mini controller unlocks only after a correct PIN, or at once when parental control
        // is unlocked.
        showUnlockDialog(() -> CastManager.getInstance().onParentalStatusUpdated(CastManager.CastParentalStatus.UNLOCKED));
    }

    @Override
    public void onConcurrencyCheckDataUpdate(Triple<String, String, JSONObject> triple) {
        CastManager.getInstance().setConcurrencyCheckData(triple);
    }

    @Override
    public void onCastActivityRestart(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            ItvLog.w(TAG, e.toString());
        }
    }

    @Override
    public void onParentalUpdate(CastManager.CastParentalStatus status) {
        invalidateOptionsMenu();
    }

    //endregion

    //region push messages

    private void registerOneSignalReceiver() {
        oneSignalReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showOneSignalMessage();
            }
        };
        final IntentFilter filter = new IntentFilter(OneSignalNotificationHandler.ONE_SIGNAL_NOTIFICATION_OPENED);
        // The flag parameter exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
        // sending this broadcast.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(oneSignalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(oneSignalReceiver, filter);
        }
    }

    /** The last push message that was opened, shown once. */
    private void showOneSignalMessage() {
        final Pair<String, String> message = App.oneSignalMessageData;
        if (message != null) {
            // Cleared before showing, so onResume and the receiver cannot both show it.
            App.oneSignalMessageData = null;
            CommonDialog.createNew(this, message.first, message.second).show();
        }
    }

    //endregion
}

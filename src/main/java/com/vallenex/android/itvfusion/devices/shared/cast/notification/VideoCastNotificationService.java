/*
 * Keeps a foreground media notification in step with playback in the current Cast session.
 * onCreate connects the service to the session manager, the remote media client and CastManager
 * parental updates. Every remote-media callback leads to onRemoteMediaPlayerStatusUpdated, which
 * skips a state it has already seen and then either drops foreground status or rebuilds the
 * notification through setUpNotification. build picks a restricted or a full notification from the
 * parental status, and the notification is made foreground only while mVisible is true; mVisible
 * comes from ACTION_VISIBILITY start commands. The service stops itself when the session ends,
 * suspends or fails, and onDestroy undoes every registration made in onCreate.
 */
package com.vallenex.android.itvfusion.devices.shared.cast.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.cast.CastManager;
import com.vallenex.android.itvfusion.devices.shared.cast.CastOptionsProvider;
import com.vallenex.android.itvfusion.devices.shared.cast.CastUtils;
import com.vallenex.android.itvfusion.devices.shared.cast.FetchBitmapTask;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerParentalUpdateListener;
import com.vallenex.android.itvfusion.devices.shared.cast.ui.CastControllerActivity;
import com.vallenex.android.itvfusion.devices.shared.utils.MediaMetadataFactory;
import com.vallenex.android.itvfusion.devices.tablets.MainActivity;
import com.vallenex.android.utils.ItvLog;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the parental listener so that CastManager can push status changes into
 * onParentalUpdate, which rebuilds the notification.
 */
public class VideoCastNotificationService extends Service implements CastManagerParentalUpdateListener {
    public static final String ACTION_FORWARD = "com.google.android.libraries.cast.companionlibrary.action.forward";
    public static final String ACTION_REWIND = "com.google.android.libraries.cast.companionlibrary.action.rewind";
    public static final String ACTION_STOP = "com.google.android.libraries.cast.companionlibrary.action.stop";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.android.libraries.cast.companionlibrary.action.toggleplayback";
    public static final String ACTION_VISIBILITY = "com.google.android.libraries.cast.companionlibrary.action.notificationvisibility";
    private static final String CAST_NOTIFICATION_CHANNEL_ID = "cast_notification_channel_id";
    public static final String EXTRA_FORWARD_STEP_MS = "ccl_extra_forward_step_ms";
    public static final String LOCK_WHEN_START_FROM_NOTIFICATION = "lock_when_start_from_notification";
    /**
     * These action codes are matched against the list from CastOptionsProvider when the full
     * notification is built; a code that matches none of the four adds no button.
     */
    public static final int NOTIFICATION_ACTION_DISCONNECT = 4;
    public static final int NOTIFICATION_ACTION_FORWARD = 6;
    public static final int NOTIFICATION_ACTION_PLAY_PAUSE = 1;
    public static final int NOTIFICATION_ACTION_REWIND = 5;
    /**
     * The literal 1 passed to startForeground and to NotificationManager.cancel has the same value
     * as this id, so both calls act on the same notification.
     */
    protected static final int NOTIFICATION_ID = 1;
    /**
     * The same key appears as the literal "visible" when onStartCommand reads the visibility
     * extra.
     */
    public static final String NOTIFICATION_VISIBILITY = "visible";
    private static final String TAG = "VideoCastNotificationService";
    private static final long TEN_SECONDS_MILLIS = TimeUnit.SECONDS.toMillis(10);
    private static final long THIRTY_SECONDS_MILLIS = TimeUnit.SECONDS.toMillis(30);
    private VideoIntentReceiver broadcastReceiver;
    private CastManager castManager;
    private CastSession castSession;
    private Context context;
    /**
     * Holds the artwork fetch that is currently running. A newer setUpNotification call cancels
     * it, and the task clears this field itself only while it is still the current one.
     */
    private FetchBitmapTask mBitmapDecoderTask;
    /**
     * Side length in pixels of the square that the artwork is cropped to before it becomes the
     * large icon.
     */
    private int mDimensionInPixels;
    private long mForwardTimeInMillis;
    /**
     * Chooses between the pause and play form of the play/pause button. It is set only by
     * onRemoteMediaPlayerStatusUpdated and is true only in the PLAYING state.
     */
    private boolean mIsPlaying;
    /**
     * Holds the last notification that was built. build leaves it unchanged when no builder
     * applies, so an older notification can still be shown.
     */
    protected Notification mNotification;
    private List<Integer> mNotificationActions;
    /**
     * Starts at -1, which no player state uses, so the first state reported is always handled
     * rather than skipped as a repeat.
     */
    private int mOldStatus = -1;
    private Class<?> mTargetActivity;
    private Bitmap mVideoArtBitmap;
    /**
     * Set only by an ACTION_VISIBILITY start command. While it is false, a rebuilt notification is
     * stored but never made foreground.
     */
    private boolean mVisible;
    private MediaRouter mediaRouter;
    private RemoteMediaClient remoteMediaClient;
    protected RemoteMediaClient.Callback remoteMediaClientListener;
    private SessionManager sessionManager;
    protected SessionManagerListener<CastSession> sessionManagerListener;
    /**
     * Starts UNLOCKED, so the full notification with artwork is built until CastManager reports
     * another status.
     */
    private CastManager.CastParentalStatus mCastParentalStatus = CastManager.CastParentalStatus.UNLOCKED;

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with onClientDestroyed in onDestroy.
        ItvFusionApp.getInstance().onClientCreated(this);
        ItvLog.d(TAG, "onCreate");
        this.context = getApplicationContext();
        // If the shared Cast context cannot be obtained, the service stops before any other field
        // is set. onDestroy null-checks each field for this early exit.
        try {
            this.sessionManager = CastContext.getSharedInstance(this).getSessionManager();
        } catch (IllegalArgumentException e) {
            ItvLog.d(TAG, "Unable to start!", e);
            stopSelf();
            return;
        }
        this.castSession = this.sessionManager.getCurrentCastSession();
        this.castManager = CastManager.getInstance();
        // Without a current session there is nothing to show, and remoteMediaClient, the receiver
        // and the listeners all stay null.
        if (this.castSession == null) {
            stopSelf();
            return;
        }
        this.remoteMediaClient = this.castSession.getRemoteMediaClient();
        this.mediaRouter = MediaRouter.getInstance(this.context);
        this.mDimensionInPixels = CastUtils.convertDpToPixel(this, getResources().getDimension(R.dimen.ccl_notification_image_size));
        // Sets the activity that getContentIntent opens. It must run before any notification is
        // built.
        readPersistedData();
        // Notification channels exist only from API 26. The channel must be created before
        // startForeground posts a notification on it.
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
        }
        // A session that ends, suspends, fails to start or fails to resume stops the service. The
        // other session events are ignored.
        this.sessionManagerListener = new SessionManagerListener<CastSession>() {
            public void onSessionEnding(CastSession castSession) {
            }

            public void onSessionEnded(CastSession castSession, int error) {
                VideoCastNotificationService.this.stopSelf();
            }

            public void onSessionResuming(CastSession castSession, String sessionId) {
            }

            public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
            }

            public void onSessionSuspended(CastSession castSession, int reason) {
                VideoCastNotificationService.this.stopSelf();
            }

            public void onSessionStarting(CastSession castSession) {
            }

            public void onSessionStarted(CastSession castSession, String sessionId) {
            }

            public void onSessionStartFailed(CastSession castSession, int error) {
                VideoCastNotificationService.this.stopSelf();
            }

            public void onSessionResumeFailed(CastSession castSession, int error) {
                VideoCastNotificationService.this.stopSelf();
            }
        };
        // Each event re-reads the player state through onStateUpdate, so the notification tracks
        // the client whichever callback fires.
        this.remoteMediaClientListener = new RemoteMediaClient.Callback() {
            public void onPreloadStatusUpdated() {
                VideoCastNotificationService.this.onStateUpdate();
            }

            public void onQueueStatusUpdated() {
                VideoCastNotificationService.this.onStateUpdate();
            }

            public void onMetadataUpdated() {
                VideoCastNotificationService.this.onStateUpdate();
            }

            public void onStatusUpdated() {
                // Passes the media info to CastManager before the state is re-read, so the
                // parental check sees the new media first.
                VideoCastNotificationService.this.castManager.parentalStatusUpdated(VideoCastNotificationService.this.remoteMediaClient.getMediaInfo());
                VideoCastNotificationService.this.onStateUpdate();
            }

            public void onSendingRemoteMediaRequest() {
                VideoCastNotificationService.this.onStateUpdate();
            }

            public void onAdBreakStatusUpdated() {
                VideoCastNotificationService.this.onStateUpdate();
            }
        };
        // Registers the listeners that onDestroy removes in the same guarded order.
        if (this.sessionManager != null) {
            this.sessionManager.addSessionManagerListener(this.sessionManagerListener, CastSession.class);
            this.remoteMediaClient.registerCallback(this.remoteMediaClientListener);
            this.castManager.addParentalConsumers(this);
        }
        this.mNotificationActions = CastOptionsProvider.getNotificationActions();
        // The forward step is read in seconds; a step of 10 gives 10000 ms, which is used for both
        // the forward and the rewind buttons.
        this.mForwardTimeInMillis = TimeUnit.SECONDS.toMillis(CastOptionsProvider.getForwardStep());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_TOGGLE_PLAYBACK);
        intentFilter.addAction(ACTION_STOP);
        this.broadcastReceiver = new VideoIntentReceiver();
        // receiver is registered as not exported
        // androidx.core before 1.9 has no registerReceiver with flags: the platform call takes them from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @RequiresApi(api = 26)
    private void createNotificationChannel() {
        ItvLog.d(TAG, "createNotificationChannel()");
        NotificationChannel channel = new NotificationChannel(CAST_NOTIFICATION_CHANNEL_ID, getString(R.string.cast_notification_channel_name), 2);
        channel.setLockscreenVisibility(1);
        getNotificationSystemService().createNotificationChannel(channel);
    }

    private CastManager.CastParentalStatus getCastParentalState() {
        return this.mCastParentalStatus;
    }

    /**
     * Handles only ACTION_VISIBILITY start commands, and only while a session exists. Every other
     * intent, including a null one, changes nothing.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        ItvLog.d(TAG, "onStartCommand");
        if (intent != null && this.castSession != null && ACTION_VISIBILITY.equals(intent.getAction())) {
            this.mVisible = intent.getBooleanExtra("visible", false);
            ItvLog.d(TAG, "onStartCommand(): Action: ACTION_VISIBILITY " + this.mVisible);
            // Forcing a status update first brings mIsPlaying and the notification up to date with
            // the current player state before visibility is applied.
            if (this.remoteMediaClient != null && this.remoteMediaClient.getMediaStatus() != null) {
                onRemoteMediaPlayerStatusUpdated(this.remoteMediaClient.getMediaStatus().getPlayerState());
                // The status update can skip a state it has already seen, so a notification is
                // built here if none exists yet.
                if (this.mNotification == null) {
                    setUpNotification(this.remoteMediaClient.getMediaInfo());
                }
                // If the notification is hidden, or building one failed because info or the device
                // was missing, foreground status is dropped.
                if (!this.mVisible || this.mNotification == null) {
                    stopForeground(true);
                } else {
                    startService();
                }
            }
        }
        return 1;
    }

    /**
     * Both branches post with the id that removeNotification cancels; from API 33 a foreground
     * service type argument is also passed.
     */
    private void startService() {
        if (Build.VERSION.SDK_INT < 33) {
            startForeground(1, this.mNotification);
        } else {
            startForeground(1, this.mNotification, 2);
        }
    }

    /**
     * Rebuilds the notification from the given media info and makes it foreground when mVisible is
     * set. A null info does nothing unless the parental status is LOCKED or LOADING.
     */
    private void setUpNotification(final MediaInfo info) {
        ItvLog.d(TAG, "setupNotification parental: " + getCastParentalState() + ", info: " + info);
        // Any fetch still running is cancelled, so artwork for older media does not replace the
        // current notification.
        if (this.mBitmapDecoderTask != null) {
            this.mBitmapDecoderTask.cancel(false);
        }
        // Locked or loading content is built without artwork, and no image is fetched for it.
        if (getCastParentalState() == CastManager.CastParentalStatus.LOCKED || getCastParentalState() == CastManager.CastParentalStatus.LOADING) {
            build(info, null, this.mIsPlaying);
            if (this.mVisible && this.mNotification != null) {
                startService();
            }
        } else if (info != null) {
            // Only the first image of the metadata is fetched. The notification is built only when
            // the fetch completes, so until then the older notification stays in place.
            if (info.getMetadata().hasImages()) {
                this.mBitmapDecoderTask = new FetchBitmapTask() {
                    protected void onPostExecute(Bitmap bitmap) {
                        VideoCastNotificationService.this.mVideoArtBitmap = CastUtils.scaleAndCenterCropBitmap(bitmap, VideoCastNotificationService.this.mDimensionInPixels, VideoCastNotificationService.this.mDimensionInPixels);
                        VideoCastNotificationService.this.build(info, VideoCastNotificationService.this.mVideoArtBitmap, VideoCastNotificationService.this.mIsPlaying);
                        if (VideoCastNotificationService.this.mVisible && VideoCastNotificationService.this.mNotification != null) {
                            VideoCastNotificationService.this.startService();
                        }
                        // Clears the field only if no newer task has replaced this one, so a later
                        // fetch is not lost.
                        if (this == VideoCastNotificationService.this.mBitmapDecoderTask) {
                            VideoCastNotificationService.this.mBitmapDecoderTask = null;
                        }
                    }
                };
                this.mBitmapDecoderTask.execute(new Uri[]{info.getMetadata().getImages().get(0).getUrl()});
                return;
            }
            // Media without images gets a notification with no large icon, built straight away.
            build(info, null, this.mIsPlaying);
            if (this.mVisible && this.mNotification != null) {
                startService();
            }
        }
    }

    /**
     * Cancels the notification id that startForeground uses.
     */
    private void removeNotification() {
        getNotificationSystemService().cancel(1);
    }

    private NotificationManager getNotificationSystemService() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Maps the remote player state to mIsPlaying and to the notification. UNKNOWN drops foreground
     * status, IDLE keeps the notification only when shouldRemoteUiBeVisible allows it, and
     * PLAYING, PAUSED and BUFFERING rebuild it.
     */
    protected void onRemoteMediaPlayerStatusUpdated(int playerState) {
        // A repeated state returns early, so metadata changes that keep the same state do not
        // rebuild the notification here; onParentalUpdate calls setUpNotification directly
        // instead.
        if (this.mOldStatus == playerState) {
            return;
        }
        this.mOldStatus = playerState;
        ItvLog.d(TAG, "onRemoteMediaPlayerStatusUpdated() reached with status: " + playerState);
        switch (playerState) {
            case MediaStatus.PLAYER_STATE_UNKNOWN:
                this.mIsPlaying = false;
                stopForeground(true);
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                this.mIsPlaying = false;
                // For example, a non-live stream that goes idle with no loading item drops
                // foreground status. An idle state with a queued item (nonzero id) keeps the
                // notification.
                if (!shouldRemoteUiBeVisible(playerState, this.remoteMediaClient.getIdleReason())) {
                    stopForeground(true);
                } else {
                    setUpNotification(this.remoteMediaClient.getMediaInfo());
                }
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                this.mIsPlaying = true;
                setUpNotification(this.remoteMediaClient.getMediaInfo());
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
            case MediaStatus.PLAYER_STATE_BUFFERING:
                this.mIsPlaying = false;
                setUpNotification(this.remoteMediaClient.getMediaInfo());
                break;
            default:
                break;
        }
    }

    /**
     * Each step is guarded, because onCreate may have stopped early with the session manager,
     * client, listeners or receiver never set.
     */
    public void onDestroy() {
        ItvLog.d(TAG, "onDestroy");
        // Cancelling the fetch here stops its result from rebuilding a notification after
        // teardown.
        if (this.mBitmapDecoderTask != null) {
            this.mBitmapDecoderTask.cancel(false);
        }
        removeNotification();
        if (this.sessionManager != null) {
            if (this.remoteMediaClient != null) {
                this.remoteMediaClient.unregisterCallback(this.remoteMediaClientListener);
            }
            this.sessionManager.removeSessionManagerListener(this.sessionManagerListener, CastSession.class);
        }
        if (this.castManager != null) {
            this.castManager.removeParentalConsumers(this);
        }
        if (this.broadcastReceiver != null) {
            unregisterReceiver(this.broadcastReceiver);
        }
        ItvFusionApp.getInstance().onClientDestroyed(this);
    }

    /**
     * Returns null when there is no media info, session or cast device. build then keeps the
     * previous notification.
     */
    protected NotificationCompat.Builder getBuilderForUnrestrictedContent(MediaInfo info, Bitmap bm, boolean isPlaying) {
        if (info == null || this.castSession == null || this.castSession.getCastDevice() == null) {
            return null;
        }
        // The first value of the pair becomes the content title and the second the content text.
        Pair<String, String> titleAndSubtitle = MediaMetadataFactory.asPair(info.getMetadata());
        String castingToDevice = getResources().getString(R.string.chromecast_lbl_casting_to_device, new Object[]{this.castSession.getCastDevice().getFriendlyName()});
        // The MediaStyle is tied to the MediaRouter media session token.
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this, CAST_NOTIFICATION_CHANNEL_ID).setSmallIcon(R.drawable.ic_stat_action_notification).setContentTitle(titleAndSubtitle.first).setContentText(titleAndSubtitle.second).setSubText(castingToDevice).setContentIntent(getContentIntent(info)).setLargeIcon(bm).setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(this.mediaRouter.getMediaSessionToken())).setOngoing(true).setShowWhen(false).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Buttons are added in the order of the configured action list. A code that appears twice
        // adds two buttons, and a code outside the four known ones is skipped.
        Iterator<Integer> it = this.mNotificationActions.iterator();
        while (true) {
            if (it.hasNext()) {
                switch (it.next().intValue()) {
                    case NOTIFICATION_ACTION_PLAY_PAUSE:
                        notificationCompat.addAction(getPlayPauseAction(info, isPlaying));
                        break;
                    case NOTIFICATION_ACTION_DISCONNECT:
                        notificationCompat.addAction(getDisconnectAction());
                        break;
                    case NOTIFICATION_ACTION_REWIND:
                        notificationCompat.addAction(getRewindAction(this.mForwardTimeInMillis));
                        break;
                    case NOTIFICATION_ACTION_FORWARD:
                        notificationCompat.addAction(getForwardAction(this.mForwardTimeInMillis));
                        break;
                }
            } else {
                return notificationCompat;
            }
        }
    }

    /**
     * Chooses a builder from the parental status, with a channel treated as UNLOCKED whatever its
     * status. LOADING, or a null builder, leaves mNotification as it was.
     */
    private void build(MediaInfo info, Bitmap bm, boolean isPlaying) {
        NotificationCompat.Builder builder;
        CastManager.CastParentalStatus castParentalStatus = getCastParentalState();
        if (CastManager.isChannel()) {
            castParentalStatus = CastManager.CastParentalStatus.UNLOCKED;
        }
        switch (castParentalStatus) {
            case LOCKED:
                builder = getBuilderForRestrictedContent();
                break;
            case UNLOCKED:
                builder = getBuilderForUnrestrictedContent(info, bm, isPlaying);
                break;
            // LOADING reaches this branch, so while the status loads the notification keeps its
            // last form.
            default:
                builder = null;
                break;
        }
        if (builder != null) {
            this.mNotification = builder.build();
        }
    }

    private NotificationCompat.Builder getBuilderForRestrictedContent() {
        return new NotificationCompat.Builder(this, CAST_NOTIFICATION_CHANNEL_ID).setSmallIcon(R.drawable.ic_action_locked).setContentTitle(getResources().getString(R.string.ccl_app_name)).setContentText(getResources().getString(R.string.ccl_restricted_content)).setShowWhen(false).setContentIntent(getContentIntentForRestrictedContent()).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }

    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The step is stored in the extra as an int in milliseconds; 10 s gives 10000.
     */
    protected NotificationCompat.Action getForwardAction(long forwardTimeInMillis) {
        Intent intent = new Intent(this, VideoIntentReceiver.class);
        intent.setAction(ACTION_FORWARD);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_FORWARD_STEP_MS, (int) forwardTimeInMillis);
        return new NotificationCompat.Action.Builder(0, "", PendingIntent.getBroadcast(this, 0, intent, 167772160)).build();
    }

    protected NotificationCompat.Action getRewindAction(long rewindTimeInMillis) {
        Intent intent = new Intent(this, VideoIntentReceiver.class);
        intent.setAction(ACTION_REWIND);
        intent.setPackage(getPackageName());
        // Rewind reuses the forward extra with a negative value; a 10000 ms step is stored as
        // -10000.
        intent.putExtra(EXTRA_FORWARD_STEP_MS, (int) (-rewindTimeInMillis));
        return new NotificationCompat.Action.Builder(0, getString(R.string.ccl_rewind), PendingIntent.getBroadcast(this, 0, intent, 167772160)).build();
    }

    protected NotificationCompat.Action getPlayPauseAction(MediaInfo info, boolean isPlaying) {
        int playPauseLabel;
        int playPauseIcon;
        if (isPlaying) {
            playPauseLabel = R.string.generic_btn_pause;
        } else {
            playPauseLabel = R.string.generic_btn_play;
        }
        if (isPlaying) {
            playPauseIcon = R.drawable.ic_notification_pause_48dp;
        } else {
            playPauseIcon = R.drawable.ic_notification_play_48dp;
        }
        // An implicit intent limited to this package. It is delivered through the receiver
        // registered in onCreate, whose filter lists ACTION_TOGGLE_PLAYBACK and ACTION_STOP.
        Intent intent = new Intent();
        intent.setAction(ACTION_TOGGLE_PLAYBACK);
        intent.setPackage(getPackageName());
        return new NotificationCompat.Action.Builder(playPauseIcon, getString(playPauseLabel), PendingIntent.getBroadcast(this, 0, intent, 33554432)).build();
    }

    protected NotificationCompat.Action getDisconnectAction() {
        Intent intent = new Intent();
        intent.setAction(ACTION_STOP);
        intent.setPackage(getPackageName());
        return new NotificationCompat.Action.Builder(R.drawable.ic_notification_disconnect_24dp, getString(R.string.ccl_disconnect), PendingIntent.getBroadcast(this, 0, intent, 33554432)).build();
    }

    /**
     * Opens the controller activity set by readPersistedData, passing the media info as a bundle
     * under "media".
     */
    protected PendingIntent getContentIntent(MediaInfo info) {
        Bundle mediaWrapper = CastUtils.mediaInfoToBundle(info);
        Intent contentIntent = new Intent(this, this.mTargetActivity);
        // The key matches LOCK_WHEN_START_FROM_NOTIFICATION.
        contentIntent.putExtra("lock_when_start_from_notification", true);
        contentIntent.setFlags(268435456);
        contentIntent.putExtra("media", mediaWrapper);
        return PendingIntent.getActivity(this, 1, contentIntent, 167772160);
    }

    protected PendingIntent getContentIntentForRestrictedContent() {
        Intent contentIntent;
        // The tablet boolean resource decides whether the tablet or the phone MainActivity opens
        // when the locked notification is tapped.
        if (this.context.getResources().getBoolean(R.bool.tablet)) {
            contentIntent = new Intent(this, MainActivity.class);
        } else {
            contentIntent = new Intent(this, com.vallenex.android.itvfusion.devices.phones.MainActivity.class);
        }
        contentIntent.setFlags(268435456);
        return PendingIntent.getActivity(this, 1, contentIntent, 167772160);
    }

    private void readPersistedData() {
        this.mTargetActivity = CastControllerActivity.class;
    }

    /**
     * For any state other than IDLE, only PLAYING, PAUSED and BUFFERING return true. IDLE returns
     * true for a live stream cancelled remotely, or when a loading item with a nonzero id exists.
     */
    public boolean shouldRemoteUiBeVisible(int playerState, int idleReason) {
        if (playerState != MediaStatus.PLAYER_STATE_IDLE) {
            return playerState == MediaStatus.PLAYER_STATE_PLAYING || playerState == MediaStatus.PLAYER_STATE_PAUSED || playerState == MediaStatus.PLAYER_STATE_BUFFERING;
        }
        // A live stream that is idle because it was cancelled keeps the remote UI; an idle VOD
        // stream needs a loading item instead.
        if (isRemoteStreamLive() && idleReason == MediaStatus.IDLE_REASON_CANCELED) {
            return true;
        }
        if (this.remoteMediaClient == null || this.remoteMediaClient.getLoadingItem() == null || this.remoteMediaClient.getLoadingItem().getItemId() == 0) {
            return false;
        }
        return true;
    }

    public final boolean isRemoteStreamLive() {
        MediaInfo mediaInfo = this.remoteMediaClient.getMediaInfo();
        // The library defines stream type 2 as a live stream. A missing media info counts as not
        // live.
        return mediaInfo != null && mediaInfo.getStreamType() == 2;
    }

    /**
     * The status is stored before the rebuild, because setUpNotification and build read it. This
     * path bypasses the repeated-state check.
     */
    public void onParentalUpdate(CastManager.CastParentalStatus castParentalStatus) {
        this.mCastParentalStatus = castParentalStatus;
        setUpNotification(this.remoteMediaClient.getMediaInfo());
    }

    /**
     * Every remote-media callback comes through here and reads the player state again.
     */
    private void onStateUpdate() {
        onRemoteMediaPlayerStatusUpdated(this.remoteMediaClient.getPlayerState());
    }
}

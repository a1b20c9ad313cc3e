/*
 * Runs the expanded cast controller screen on top of the Cast framework's activity, adding
 * parental control, channel branding and track selection. Media events reach update through two
 * paths: a UIController bound to the text views, and a RemoteMediaClient callback that is live
 * only between onResume and onPause. update enriches the metadata with CastManager's shared
 * CommonInfo, then refreshes the texts, tint, logo and title. From onStart to onStop, parental
 * status changes come from CastManager through updateParental. A track button opens
 * CastMediaStreamSelector, and the choice is sent back as active track ids.
 */
package com.vallenex.android.itvfusion.devices.shared.cast.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ParentalControlManager;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.InAppNavigation;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.RotationPropertyChangeListener;
import com.vallenex.android.itvfusion.devices.shared.cast.CastManager;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerDataListener;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerMessageListener;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerParentalUpdateListener;
import com.vallenex.android.itvfusion.devices.shared.runnables.CastParentalCheckRunnable;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.MediaMetadataFactory;
import com.vallenex.android.itvfusion.devices.tablets.MainActivity;
import com.vallenex.android.utils.Triple;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

public class CastControllerActivity extends ExpandedControllerActivity implements InAppNavigation, CastManagerParentalUpdateListener, RotationPropertyChangeListener,
        CastMediaStreamSelector.OnItemSelectionChangedListener {

    /**
     * Taken from ItvSession in onCreate. It is locked when a notification launch asks for it, and
     * again on every pause that is not finishing.
     */
    protected ParentalControlManager parentalControlManager;
    private ItvSession session;
    private CastManager castManager;

    private FrameLayout mCastMediaStreamSelectorParent;
    private CastMediaStreamSelector mCastMediaStreamSelector;

    /* URI part identifying a tv channel */
    private static final String TV_CHANNEL_URI_PART = "tv_channel";
    /**
     * Hex code that UIUtils.getCharFromHex turns into the single character drawn on the track
     * button.
     */
    static private final String MEDIA_BUTTON = "e96d";

    /**
     * Read in onCreate. onPause uses it to pick the tablet or the phone MainActivity to relaunch.
     */
    private boolean mTablet;

    /* a cast manager message listener to catch messages sent from the cast device */
    final CastManagerMessageListener mCastManagerMessageListener = new CastManagerMessageListener() {
        @Override
        public void onUpdateReceived(String uri, ExternalSourceType type, CastManagerDataListener castManagerDataListener) {
            // Each update starts its own thread for the parental check. The current cast session
            // is passed as it is at this moment, and may be null if no session is connected.
            Thread t = new Thread(new CastParentalCheckRunnable(CastControllerActivity.this,
                    /* the external source type of this asset */
                    type,
                    /* the uri to run the parental check for */
                    uri,
                    /* the listener that should be notified when a parental check has happen to a uri */
                    castManagerDataListener,
                    /* the current cast session */
                    CastContext.getSharedInstance(CastControllerActivity.this).getSessionManager().getCurrentCastSession()));
            t.start();
        }

        @Override
        public void onRestrictedMiniControllerClicked() {
            // Closing here makes onPause see isFinishing and start the main activity.
            finish();
        }

        @Override
        public void onConcurrencyCheckDataUpdate(Triple<String, String, JSONObject> concurrencyCheckData) {
            castManager.setConcurrencyCheckData(concurrencyCheckData);
        }

        @Override
        public void onCastActivityRestart(PendingIntent pendingIntent) {
        }
    };

    /**
     * Channel id whose logo was last requested. An empty value means none, so the next channel
     * always loads its logo.
     */
    private String lastLoadedChannel = "";

    /**
     * Bound to the text views in onCreate. Every session or status event reruns update.
     */
    private final UIController mUIController = new UIController() {
        @Override
        public void onSessionConnected(CastSession castSession) {
            super.onSessionConnected(castSession);
            update();
        }

        @Override
        public void onMediaStatusUpdated() {
            super.onMediaStatusUpdated();
            update();
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            super.onSendingRemoteMediaRequest();
            update();
            // The loading text is set after update because update ends with updateTitle when media
            // info exists, and that would replace it with the device title. It stays until the
            // next updateTitle call.
            updateTitle(getString(R.string.cast_expanded_controller_loading));
        }
    };

    /**
     * Registered in onResume and removed in onPause, so it fires only while this screen is in the
     * foreground. Metadata changes refresh only the title and status text; status changes and
     * requests run the full update.
     */
    private final RemoteMediaClient.Callback mListener =
            new RemoteMediaClient.Callback() {
                @Override
                public void onAdBreakStatusUpdated() {
                    // Empty Stub
                }

                @Override
                public void onPreloadStatusUpdated() {
                    // Empty Stub
                }

                @Override
                public void onQueueStatusUpdated() {
                    // Empty Stub
                }

                @Override
                public void onStatusUpdated() {
                    update();
                }

                @Override
                public void onMetadataUpdated() {
                    updateTitle();
                }

                @Override
                public void onSendingRemoteMediaRequest() {
                    update();
                }
            };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mTablet = getResources().getBoolean(R.bool.tablet);
        super.onCreate(savedInstanceState);

        // If the base class finished the activity during its own setup, the rest is skipped and
        // the fields below stay unset.
        if( isFinishing() ) {
            return;
        }

        session = ItvSession.getInstance();
        this.parentalControlManager = session.getParental();
        castManager = CastManager.getInstance();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (getIntent().getExtras() != null) {
            // A missing key reads as false, so the lock happens only when the launching intent
            // asks for it.
            boolean lockWhenStartFromNotification = getIntent().getExtras().getBoolean("lock_when_start_from_notification");

            if(lockWhenStartFromNotification && parentalControlManager != null) {
                parentalControlManager.lock();
            }
        }

        updateTint();
        setChannelLogo();

        // Binding this view is what lets mUIController receive session and media status events.
        bindUpdate(findViewById(R.id.text_views));

        addMediaSelectionView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RemoteMediaClient remoteMediaClient = getUIMediaController().getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.registerCallback(mListener);
        }
        castManager.setCastListener(mCastManagerMessageListener);
        // Applies the current status right away instead of waiting for the next onParentalUpdate.
        updateParental(castManager.getCastParentalStatus());

        final CastManager.CastParentalStatus currentParentalStatus = castManager.getCastParentalStatus();

        // While non-channel content is in any status other than UNLOCKED, the UI media
        // controller's post-request listener is cleared.
        if (!currentParentalStatus.equals(CastManager.CastParentalStatus.UNLOCKED) && !CastManager.isChannel()) {
            getUIMediaController().setPostRemoteMediaClientListener(null);
        }

        update();
    }

    @Override
    protected void onPause() {
        RemoteMediaClient remoteMediaClient = getUIMediaController().getRemoteMediaClient();
        if(remoteMediaClient != null) {
            remoteMediaClient.unregisterCallback(mListener);
        }
        // A finishing screen hands control back to the main activity in a new task; otherwise the
        // parental state is re-locked below.
        if( isFinishing() ){
            Class<?> mainActivity = mTablet ? MainActivity.class : com.vallenex.android.itvfusion.devices.phones.MainActivity.class;
            Intent i = new Intent(this, mainActivity);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            // lock parental control; mark the device restricted when the current content is restricted
            parentalControlManager.lock();
            final boolean isLocked = parentalControlManager.isLocked();
            // isTOIP is true only when the lock holds and the content is restricted. Locked
            // restricted content marks the device restricted and pushes LOCKED; unrestricted
            // content clears the flag with no push.
            final boolean isTOIP = isLocked && (castManager.isContentParentalRestricted());
            castManager.setDeviceParentalRestricted(isTOIP);
            if (isTOIP) {
              castManager.onParentalStatusUpdated(CastManager.CastParentalStatus.LOCKED);
            }
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Registered as a parental consumer from onStart to onStop, so onParentalUpdate arrives
        // only while the screen is visible.
        castManager.addParentalConsumers(this);
        AppUtils.setOrientation(getContentResolver(), this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        castManager.removeParentalConsumers(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cast_menu, menu);

        MediaRouteButton mediaRouteButton =
                (MediaRouteButton) CastButtonFactory
                        .setUpMediaRouteButton(getApplicationContext(),
                                menu,
                                R.id.media_route_menu_item)
                        .getActionView();
        // Route chooser and controller dialogs are created by ThemedMediaRouteDialogFactory
        // instead of the default factory.
        mediaRouteButton.setDialogFactory(new ThemedMediaRouteDialogFactory(null, null, null));

        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        CastContext castContext = CastContext.getSharedInstance(this);
        // CastContext gets the key event first. If it consumes it, for example as a volume key,
        // the normal dispatch is skipped.
        return castContext.onDispatchVolumeKeyEventBeforeJellyBean(event)
                || super.dispatchKeyEvent(event);
    }

    /**
     * Implemented from {@link CastManagerParentalUpdateListener}. Called when the casting device
     * status has changed (Locked/unlocked)
     * @param parentalStatus the new casting device status
     */
    @Override
    public void onParentalUpdate(final CastManager.CastParentalStatus parentalStatus) {
        updateParental(parentalStatus);
    }

    private void updateParental(CastManager.CastParentalStatus parentalStatus) {
        // Channels are always treated as UNLOCKED, so their controls stay visible whatever status
        // CastManager reports.
        if (CastManager.isChannel()) {
            parentalStatus = CastManager.CastParentalStatus.UNLOCKED;
        }
        updateTitle();
        updateTint();
        switch (parentalStatus) {
            case LOCKED:
                // LOCKED hides the controls and blurred background and shows the lock image.
                // LOADING only hides them, and UNLOCKED shows them again.
                serVisibility(View.GONE);
                setImage();
                break;

            case LOADING:
                serVisibility(View.GONE);
                break;

            case UNLOCKED:
                serVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.background_image_view)).setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }
    }

    private void setSeekbarVisibility(int visibility) {
        findViewById(R.id.cast_seek_bar).setVisibility(visibility);
        findViewById(R.id.seek_bar_indicators).setVisibility(visibility);
    }

    /**
     * Sets the visibility of this activity views
     * @param visibility either View.GONE or View.VISIBLE
     */
    private void serVisibility(int visibility) {
        findViewById(R.id.controllers).setVisibility(visibility);
        findViewById(R.id.blurred_background_image_view).setVisibility(visibility);
    }

    private void updateTitle() {
        updateTitle(getCastTitle());
        updateStatusText();
    }

    private void updateStatusText() {
        TextView status = findViewById(R.id.status_text);
        MediaInfo mediaInfo = getMediaInfo();
        if (status != null) {
            JSONObject json = mediaInfo != null ? mediaInfo.getCustomData() : null;
            // Without custom data the uri is empty, which never contains the channel marker, so
            // the live label stays hidden.
            String uri = json != null ? json.optString("uri") : "";

            // Example: a live stream whose uri contains tv_channel shows the label; a live stream
            // with any other uri, or any non-live stream, hides it. INVISIBLE keeps the label's
            // layout space.
            if (mediaInfo != null && mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE &&
                    isTvChannelUri(uri)) {
                status.setText(R.string.chromecast_lbl_live_stream);
                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean isTvChannelUri(String uri) {
        return uri != null && uri.contains(TV_CHANNEL_URI_PART);
    }

    private void updateTitle(String title) {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(title);
        // The subtitle is cleared on every title change, so only the title line is shown.
        mToolbar.setSubtitle("");
    }

    private String getCastTitle() {
        CastSession castSession = CastContext.getSharedInstance(this).
                            getSessionManager().getCurrentCastSession();
        if (castSession != null) {
            CastDevice castDevice = castSession.getCastDevice();
            if (castDevice != null) {
                String friendlyName = castDevice.getFriendlyName();
                if (!TextUtils.isEmpty(friendlyName)) {
                    return getResources().getString(R.string.cast_casting_to_device, friendlyName);
                }
            }
        }
        // An empty title is returned when there is no session, no device or no friendly name.
        return "";
    }

    private MediaInfo getMediaInfo() {
        RemoteMediaClient remoteMediaClient = getUIMediaController().getRemoteMediaClient();
        // Null when no remote media client is attached. Callers treat this as having no media and
        // skip their work.
        return remoteMediaClient != null ?
                getUIMediaController().getRemoteMediaClient().getMediaInfo() : null;
    }

    private void setImage() {
        ImageView imageView = (ImageView) findViewById(R.id.background_image_view);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_locked));
    }

    private void bindUpdate(View view) {
        getUIMediaController().bindViewToUIController(view, mUIController);
    }

    @Override
    public void onSystemRotationPropertyChanged() {
        AppUtils.setOrientation(getContentResolver(), this);
    }

    private void update(int id, String text) {
        TextView textview1 = (TextView) findViewById(id);
        if (textview1 != null){
            textview1.setText(text);
        }
    }

    /**
     * Does nothing until the receiver reports media info, so events before media is loaded leave
     * the views as they were.
     */
    private void update() {
        MediaInfo mediaInfo = getMediaInfo();

        if (mediaInfo != null) {

            CommonInfo commonInfo = CastManager.getInstance().getCommonInfo();
            // The metadata is enriched with CastManager's CommonInfo before the title pair below
            // is built from it.
            MediaMetadataFactory.enrich(mediaInfo.getMetadata(), commonInfo);

            /* hide seekbar and indicators for live streams */
            setSeekbarVisibility(commonInfo instanceof TvChannel ? View.GONE : View.VISIBLE);

            /* at this point we have a TvChannel or a TvProgram or null (from media info) */

            final Pair<String, String> titleAndSubtitle;

            if (castManager.getCastParentalStatus() == CastManager.CastParentalStatus.LOCKED && !CastManager.isChannel()) {
                 titleAndSubtitle = new Pair<>(getResources().getString(R.string.parental_lbl_restricted_content), "");
            } else {
                 titleAndSubtitle = MediaMetadataFactory.asPair(mediaInfo.getMetadata());
            }

            // When the content is restricted, textview1 gets the restricted label and textview2 is
            // cleared; otherwise they get the metadata title and subtitle.
            update(R.id.textview1, titleAndSubtitle.first);
            update(R.id.textview2, titleAndSubtitle.second);

            updateTint();
            setChannelLogo();
            updateTitle();

        }
    }


    private void updateTint() {
        // The cast tint applies unless CommonInfo is a TV_CHANNEL, which gets black. The view is
        // made visible in every case; updateParental hides it again afterwards when the status is
        // locked or loading.
        if (castManager == null
                || castManager.getCommonInfo() == null
                || castManager.getCommonInfo().getType() != ItvObjectType.TV_CHANNEL) {

            findViewById(R.id.blurred_background_image_view)
                    .setBackgroundColor(getResources().getColor(R.color.cast_tint));
        } else {
            findViewById(R.id.blurred_background_image_view)
                    .setBackgroundColor(getResources().getColor(android.R.color.black));
        }
        findViewById(R.id.blurred_background_image_view).setVisibility(View.VISIBLE);
    }

    private void setChannelLogo() {
        if (castManager != null && castManager.getCommonInfo() != null) {
            CommonInfo info = castManager.getCommonInfo();
            // The channel is the info itself or a program's channel. Any other info type gives
            // null and hides the logo.
            TvChannel tvChannel = info instanceof TvChannel ? (TvChannel) info :
                    (info instanceof TvProgram ? ((TvProgram) info).getChannel() : null);

            ImageView channelLogo = findViewById(R.id.channel_logo);

            if (tvChannel != null) {

                // Once a logo has been requested, the same channel returns early without
                // reloading, while a different channel loads its own logo.
                if (!TextUtils.isEmpty(lastLoadedChannel) &&
                        lastLoadedChannel.equals(tvChannel.getChannelId()))
                    return;

                /* set the last channel id */
                lastLoadedChannel = tvChannel.getChannelId();

                // The logo is requested at the logo view's layout width and height.
                UIUtils.makeImagePromise(tvChannel, tvChannel.getDefaultImageUsage(),
                        channelLogo.getLayoutParams().width,
                        channelLogo.getLayoutParams().height,
                        false, Collections.emptyList(), Collections.emptyList())
                        .subscribe(new Promise.UICallback<ImagePromise.Result>(this) {
                            @Override
                            protected void onArrival(ImagePromise.Result response) {
                                // On a response, a drawable is preferred over a bitmap and the
                                // view is then shown. An error leaves the view as it was.
                                if (response != null) {
                                    if (response.drawable != null) {
                                        channelLogo.setImageDrawable(response.drawable);
                                    } else if (response.bitmap != null) {
                                        channelLogo.setImageBitmap(response.bitmap);
                                    }
                                    channelLogo.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            protected void onError(Exception error) {

                            }

                        });
            } else {
                // The reset makes a later return to the same channel load its logo again. Example:
                // A, then a program with no channel, then A reloads A's logo.
                lastLoadedChannel = "";
                channelLogo.setVisibility(View.GONE);
            }
        }
    }

    private void addMediaSelectionView() {
        // The selector is built on the content root, and its view fills media_view.
        mCastMediaStreamSelector = new CastMediaStreamSelector(getApplicationContext(), findViewById(android.R.id.content));
        mCastMediaStreamSelector.setOnItemSelectionChangedListener(this);
        FrameLayout parent = findViewById(R.id.media_view);
        mCastMediaStreamSelectorParent = parent;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        parent.addView(mCastMediaStreamSelector.getView(), params);

        // The base controller's first button slot becomes the track button. It stays hidden until
        // MediaUIController sees a track list.
        ImageButton subtitlesImageView = (ImageButton) getButtonImageViewAt(0);
        subtitlesImageView.setImageDrawable(new TextDrawable(getApplicationContext(), String.valueOf(UIUtils.getCharFromHex(MEDIA_BUTTON)),
                android.R.color.white, android.R.color.white));
        subtitlesImageView.setBackgroundColor(getApplicationContext().getResources().getColor(android.R.color.transparent));

        int margin = (int) getApplicationContext().getResources().getDimension(R.dimen.cast_media_button_margin);
        subtitlesImageView.setPadding(margin, margin, margin, margin);
        subtitlesImageView.setVisibility(View.GONE); /* hide it by default */
        subtitlesImageView.setOnClickListener(v -> {
                MediaInfo mediaInfo = getMediaInfo();
                if (mediaInfo == null) return;
                // Tracks are read from the current media info on every click, so the list follows
                // media changes.
                mCastMediaStreamSelector.setMediaTracks(mediaInfo.getMediaTracks());
                mCastMediaStreamSelector.loadData(session);
                mCastMediaStreamSelector.show();
                /* make it visible only when we select something */
                mCastMediaStreamSelectorParent.setVisibility(View.VISIBLE);
        });

        UIController mediaUIController =
            new MediaUIController(subtitlesImageView);

        getUIMediaController().bindViewToUIController(subtitlesImageView, mediaUIController);
    }

    @Override
    public void onItemSelectionChanged(long id, int typeMediaProfile, String name) {
        // Selections made with no remote media client are dropped.
        RemoteMediaClient remoteMediaClient = getUIMediaController().getRemoteMediaClient();
        if (remoteMediaClient == null) return;

        long[] activeTrackIds;

        MediaInfo info = getMediaInfo();

        // Profile type 0 is treated as text tracks: id 0 means no text track is active, and the
        // chosen track is saved through TrackUtils.
        if (typeMediaProfile == 0 && info != null && info.getMediaTracks() != null) {

            activeTrackIds = id == 0 ? new long[] {} : new long[] { id };

            // Only the first track with the chosen id is saved. Id 0 matches no listed track, so
            // nothing is saved.
            for (MediaTrack mediaTrack : info.getMediaTracks()) {
                if (mediaTrack.getId() == id) {
                    TrackUtils.saveShowText(CastMediaStreamSelector.generateTrack(this, mediaTrack), this);
                    break;
                }
            }

        } else {
            // Any other profile type always chooses the single id, including 0.
            activeTrackIds = new long[] { id };
        }

        // The given list replaces all active tracks on the receiver, so the receiver's active
        // tracks of the other types are sent along with the choice.
        MediaStatus status = remoteMediaClient.getMediaStatus();
        if (status != null && status.getActiveTrackIds() != null && info != null && info.getMediaTracks() != null) {
            // Any profile other than 0 is treated as audio. Example: active ids 5 (audio) and 7
            // (text), and text id 3 is chosen: 7 is dropped, 5 is kept, and [3, 5] is sent.
            // Choosing text id 0 sends [5].
            int chosenType = typeMediaProfile == 0 ? MediaTrack.TYPE_TEXT : MediaTrack.TYPE_AUDIO;
            for (long activeId : status.getActiveTrackIds()) {
                for (MediaTrack mediaTrack : info.getMediaTracks()) {
                    if (mediaTrack.getId() == activeId && mediaTrack.getType() != chosenType) {
                        activeTrackIds = Arrays.copyOf(activeTrackIds, activeTrackIds.length + 1);
                        activeTrackIds[activeTrackIds.length - 1] = activeId;
                    }
                }
            }
        }
        remoteMediaClient.setActiveMediaTracks(activeTrackIds);
    }

    /**
     * Shows the bound track button whenever the current media info has a non-null track list, even
     * an empty one, and hides it otherwise.
     */
    class MediaUIController extends UIController {

        private final View mView;

        public MediaUIController(View view) {
            mView = view;
        }

        @Override
        public void onMediaStatusUpdated() {
            if (getMediaInfo() != null && getMediaInfo().getMediaTracks() != null) {
                mView.setVisibility(View.VISIBLE);
            } else {
                mView.setVisibility(View.GONE);
            }
        }
    }
}

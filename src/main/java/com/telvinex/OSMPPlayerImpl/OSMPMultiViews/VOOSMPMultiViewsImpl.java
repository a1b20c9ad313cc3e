/*
 * Runs several players side by side, each bound to its own SurfaceView, and keeps them in step
 * through a sync object in which the main view's player is the server and the other players are
 * clients. addView creates and initializes a player and records it as an item. start then
 * registers a surface callback for each item; when the surface exists, that callback attaches the
 * view, opens the URL asynchronously and joins sync. When the asynchronous open finishes, the
 * player starts and gets the bitrate rule for its role. switchView and changeContent later move
 * players between sync roles, mute states and bitrate rules. init must run before every other
 * method, because it creates the collections they use.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews;

import static com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_BA_LIMIT_BY_VIEW_SIZE;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetProperty;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsContentConfiguration;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsInitOptions;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsInitParams;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsItem;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsPlayerConfiguration;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsScreenConfiguration;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.enums.VO_OSMP_MULTIVIEWS_BITRATE_RULE;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.telvinex.OSMPUtils.voLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VOOSMPMultiViewsImpl implements VOOSMPMultiViews {
    private static final String TAG = "VOOSMPMultiViewsViewControlImpl";

    /**
     * Feature name passed to checkLicense for every item in start.
     */
    public static final String MULTI_VIEWS = "MULTI_VIEWS";

    private Context mContext;
    private VOOSMPMultiViewsListener mListener;
    private VOOSMPMultiViewsInitParams mParams;
    private VOOSMPMultiViewsInitOptions mOptions;
    /**
     * One entry per added view, in insertion order. Lookups by vid are linear: removeView and
     * queryView stop at the first match, while switchView and changeContent act on every item with
     * that vid.
     */
    private List<VOOSMPMultiViewsItem> mItems;
    private VOOSMPMultiViewsSync mSync;
    /**
     * Remembers the callback registered for each SurfaceView, so that a repeated start or a
     * removal can unregister it rather than stack a second one.
     */
    private Map<SurfaceView, SurfaceHolder.Callback> mMap;

    @Override
    public void init(Context context,
                     VOOSMPMultiViewsListener listener,
                     VOOSMPMultiViewsInitParams params,
                     VOOSMPMultiViewsInitOptions options) {
        mContext = context;
        mListener = listener;
        mParams = params;
        mOptions = options;

        mItems = new ArrayList<>();

        mSync = new VOOSMPMultiViewsSync();
        mMap = new HashMap<>();
    }

    /**
     * Players are stopped, then closed, then destroyed, in that order for each item, and only
     * after that is sync disabled.
     */
    @Override
    public void destroy() {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).getPlayer().stop();
            mItems.get(i).getPlayer().close();
            mItems.get(i).getPlayer().destroy();
        }

        mSync.disable();
    }

    /**
     * Does not open content directly. It checks the license for each item and registers a surface
     * callback, and the opening happens when the surface is created.
     */
    @Override
    public void start() {
        for (int i = 0; i < mItems.size(); i++) {
            final VOOSMPMultiViewsItem item = mItems.get(i);
            final VOCommonPlayer player = item.getPlayer();

            String str = VOOSMPMultiViewsUtils.getUserNativeLibPath(mContext);
            // A license failure returns from the whole method: items earlier in the list keep
            // their new callbacks, and later items get none.
            if (player.checkLicense(MULTI_VIEWS, str) ==
                    VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL) {
                voLog.d(TAG, "check multi views license failed");
                return;
            }

            if (player.checkLicense(MULTI_VIEWS, str) == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                voLog.d(TAG, "check multi views license succeeded");
            }

            final SurfaceView surfaceView = item.getSurfaceView();
            // The callback captures this item's player. setView is called before prepare opens the
            // URL. The main view then starts sync as the server, and every other view joins as a
            // client.
            Callback surfaceCallback = new Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    player.setView(surfaceView);
                    // The URL is read from the item when the surface is created, so a URL stored
                    // by changeContent is the one used on any later surface creation.
                    prepare(player, item.getContentUrl(), item.isMainView());

                    if (item.isMainView()) {
                        mSync.start(player);
                    } else {
                        mSync.addClient(player);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,
                                           int width, int height) {
                    if (player != null) player.setSurfaceChangeFinished();
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            };

            SurfaceHolder holder = surfaceView.getHolder();
            // Any callback left from an earlier start on the same view is removed first. Without
            // this, a second start would make one surface creation open the content twice.
            if (null != mMap.get(surfaceView)) {
                holder.removeCallback(mMap.get(surfaceView));
            }
            holder.addCallback(surfaceCallback);
            mMap.put(surfaceView, surfaceCallback);
            holder.setFormat(PixelFormat.RGBA_8888);
        }
    }

    /**
     * Calls each player's own start. This resumes playback, while this class's start() only binds
     * surfaces.
     */
    @Override
    public void play() {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).getPlayer().start();
        }
    }

    @Override
    public void pause() {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).getPlayer().pause();
        }
    }

    /**
     * Every player is sent the same position independently; sync is not consulted here.
     */
    @Override
    public void seek(long msec) {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).getPlayer().setPosition(msec);
        }
    }

    /**
     * Unlike destroy, players are only stopped and closed, so the items and their players stay in
     * the list.
     */
    @Override
    public void stop() {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).getPlayer().stop();
            mItems.get(i).getPlayer().close();
        }
    }

    /**
     * Only creates and initializes the player; the content is not opened until start runs and the
     * surface exists. completionHandler must be non-null. If creation fails, the handler gets
     * false, a null player and the vid, and nothing is stored. Mute state is set in createPlayer
     * from isMainView.
     */
    @Override
    public void addView(VOOSMPMultiViewsScreenConfiguration screenConfiguration,
                        VOOSMPMultiViewsPlayerConfiguration playerConfiguration,
                        VOOSMPMultiViewsContentConfiguration contentConfiguration,
                        CompletionHandler completionHandler) {
        VOCommonPlayer player = createPlayer(playerConfiguration.getPlayerListener(),
                screenConfiguration.isMainView());

        if (null == player) {
            completionHandler.onComplete(false, null, screenConfiguration.getVid());
            return;
        }

        VOOSMPMultiViewsItem item = VOOSMPMultiViewsItem
                .VOOSMPMultiViewsItemBuilder.aVOOSMPMultiViewsItem()
                .setVid(screenConfiguration.getVid())
                .setIsMainView(screenConfiguration.isMainView())
                .setPlayer(player)
                .setPlayerListener(playerConfiguration.getPlayerListener())
                .setSurfaceView(playerConfiguration.getPlayerView())
                .setContentUrl(contentConfiguration.getContentUrl())
                .build();
        mItems.add(item);
        completionHandler.onComplete(true, player, screenConfiguration.getVid());
    }

    @Override
    public void removeView(int vid) {
        VOOSMPMultiViewsItem find = null;
        for (VOOSMPMultiViewsItem item: mItems) {
            if (item.getVid() == vid) {
                find = item;
                break;
            }
        }

        if (null != find) {
            mItems.remove(find);
            // Unregisters the surface callback so that a later surface creation cannot reach the
            // destroyed player.
            removeSurfaceCallback(find.getSurfaceView());
            // Like destroy, the player leaves sync and is stopped and closed before it is destroyed.
            if (find.isMainView()) {
                mSync.setServerPlayer(null);
            } else {
                mSync.removeClient(find.getPlayer());
            }
            find.getPlayer().stop();
            find.getPlayer().close();
            find.getPlayer().destroy();
        }
    }

    /**
     * Works in one pass over all items. Example: views 1 (main), 2 and 3, then switchView(2). View
     * 1 leaves the server role, joins as a client and is muted. View 2 becomes main, is unmuted
     * and gets the main bitrate rule. View 3 is muted. After the loop, view 2 is the server. If no
     * item has the vid, every view is demoted and muted, and no server is left.
     */
    @Override
    public void switchView(int vid) {
        VOOSMPMultiViewsItem main = null;
        for (int i = 0; i < mItems.size(); i++) {
            VOOSMPMultiViewsItem item = mItems.get(i);
            if (item.getVid() == vid) {
                main = item;
                item.setMainView(true);
                adaptBitrate(item.getPlayer(), true);
                item.getPlayer().unmute();
            } else {
                // A former main view leaves the server role and joins sync as a client.
                if (item.isMainView()) {
                    mSync.setServerPlayer(null);
                    mSync.addClient(item.getPlayer());
                }
                item.setMainView(false);
                adaptBitrate(item.getPlayer(), false);
                item.getPlayer().mute();
            }
        }
        // The new main view is the sync server, and no longer a client.
        if (null != main) {
            mSync.removeClient(main.getPlayer());
            mSync.setServerPlayer(main.getPlayer());
        }
    }

    /**
     * True only when an item with this vid exists and currently holds the main role.
     */
    @Override
    public boolean queryView(int vid) {
        for (VOOSMPMultiViewsItem item: mItems) {
            if (item.getVid() == vid && item.isMainView()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces the player rather than reopening it. The old player leaves the client list and is
     * stopped, closed and destroyed. A new player is then created with the same listener and role.
     * completionHandler may be null here.
     */
    @Override
    public void changeContent(int vid, VOOSMPMultiViewsContentConfiguration contentConfiguration, CompletionHandler completionHandler) {
        for (int i = 0; i < mItems.size(); i++) {
            VOOSMPMultiViewsItem item = mItems.get(i);
            if (item.getVid() == vid) {
                if (!item.isMainView()) {
                    mSync.removeClient(item.getPlayer());
                }

                item.getPlayer().stop();
                item.getPlayer().close();
                item.getPlayer().destroy();

                VOCommonPlayer player = createPlayer(item.getPlayerListener(), item.isMainView());
                // createPlayer returns null when init fails; the item is then dropped.
                if (null == player) {
                    mItems.remove(item);
                    removeSurfaceCallback(item.getSurfaceView());
                    if (item.isMainView()) {
                        mSync.setServerPlayer(null);
                    }
                    if (null != completionHandler) {
                        completionHandler.onComplete(false, null, vid);
                    }
                    return;
                }
                // The item keeps its vid, surface and listener and only swaps its player, so later
                // lookups by vid reach the new player.
                item.setPlayer(player);

                // The surface already exists, so the new player is attached and opened right away
                // instead of waiting for a surface callback.
                player.setView(item.getSurfaceView());
                prepare(player, contentConfiguration.getContentUrl(), item.isMainView());
                item.setContentUrl(contentConfiguration.getContentUrl());

                if (null != completionHandler) {
                    completionHandler.onComplete(true, player, vid);
                }

                // Re-runs the license check and callback registration for every item, and mMap
                // replaces each old callback. Adding a callback does not replay surfaceCreated for
                // a surface that already exists, so the direct open above is what plays the new
                // content now.
                start();
                if (item.isMainView()) {
                    mSync.setServerPlayer(player);
                } else {
                    mSync.addClient(player);
                }
            }
        }
    }

    /**
     * The map entry is removed even when surfaceView is null; the holder is unregistered only when
     * both the view and the callback are present.
     */
    private void removeSurfaceCallback(SurfaceView surfaceView) {
        SurfaceHolder.Callback callback = mMap.remove(surfaceView);
        if (null != callback && null != surfaceView) {
            surfaceView.getHolder().removeCallback(callback);
        }
    }

    /**
     * Returns null when init fails. The event listener has already been set on that player by
     * then. On success, the device capability file and the license content are applied, DVR
     * position is disabled, and audio is left on only for the main view.
     */
    private VOCommonPlayer createPlayer(final VOCommonPlayerListener listener, final boolean isMainView) {
        final VOCommonPlayer player = new VOCommonPlayerImpl();
        String str = VOOSMPMultiViewsUtils.getUserNativeLibPath(mContext);
        String userPath = VOOSMPMultiViewsUtils.getUserPath(mContext) + "/";
        // Set Player Engine
        VO_OSMP_PLAYER_ENGINE playerType = VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
        VOOSMPInitParam vooosmpInitParam = new VOOSMPInitParam();
        vooosmpInitParam.setContext(mContext);
        vooosmpInitParam.setLibraryPath(str);
        VO_OSMP_RETURN_CODE ret = player.init(playerType, vooosmpInitParam);

        (player).setOnEventListener(new VOCommonPlayerListener() {
            @Override
            public VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id,
                                                 int param1, int param2, Object obj) {
                if (listener != null) {
                    listener.onVOEvent(id, param1, param2, obj);
                }

                switch (id) {
                    case VO_OSMP_CB_LICENSE_FAIL:
                        onError(player, id.getValue(), 0);
                        break;
                    // Completion of the asynchronous open started in prepare. On success, playback
                    // starts here. In either case, the bitrate rule is applied using the
                    // isMainView value captured when this player was created.
                    case VO_OSMP_SRC_CB_OPEN_FINISHED: {
                        Log.v("VOCommonPlayerListener","Async Open Finished...");
                        if (param1 == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
                                .getValue()) {
                            Log.v("VOCommonPlayerListener","MediaPlayer is opened (async open).");
                            VO_OSMP_RETURN_CODE status = player.start();
                            if (status == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                                Log.v("VOCommonPlayerListener","MediaPlayer run.");
                            } else {
                                onError(player, status.getValue(), 0);
                            }
                        } else {
                            onError(player, param1, 0);
                        }

                        adaptBitrate(player, isMainView);
                        break;
                    }
                    case VO_OSMP_CB_PLAYSTATE_CHANGED:
                        if (VO_OSMP_STATE.VO_OSMP_STATE_DESTROYED.getValue() == param1) {

                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZED.getValue() == param1) {

                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_MAX.getValue() == param1) {

                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_OPENED.getValue() == param1) {

                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_OPENING.getValue() == param1) {

                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_PAUSED.getValue() == param1) {

                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_PLAYING.getValue() == param1) {

                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_STOPPED.getValue() == param1) {

                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED.getValue() == param1) {

                        } else if (VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED.getValue() == param1) {

                        }
                        break;
                    // At the end of playback the player is stopped and closed but not destroyed,
                    // so its item stays in the list.
                    case VO_OSMP_CB_PLAY_COMPLETE:
                        player.stop();
                        player.close();
                        break;
                }

                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            }

            @Override
            public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id,
                                                     int param1, int param2, Object obj) {
                if (listener != null) {
                    listener.onVOSyncEvent(id, param1, param2, obj);
                }
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            }
        });

        if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            Log.v(TAG,"MediaPlayer is created.");
        } else {
            onError(player, ret.getValue(), 0);
            return null;
        }

        // The asset is copied into the user path, which gained a trailing slash when it was built,
        // and the player is pointed at the copy.
        VOOSMPMultiViewsUtils.copyFile(mContext, "cap.xml", "cap.xml");
        player.setDeviceCapabilityByFile(userPath + "cap.xml");
        player.setLicenseContent(VOOSMPMultiViewsUtils.readAsset(mContext, "voVidDec.dat"));
        player.enableLiveStreamingDVRPosition(false);

        if (isMainView) {
            player.unmute();
        } else {
            player.mute();
        }

        return player;
    }

    /**
     * Opens asynchronously with format auto-detection and software video and audio decoders; the
     * two decoder flags are combined with a bitwise OR. The initial bitrate depends on the role:
     * main is 5*1024*1024 = 5,242,880 and a sub view is 400*1024 = 409,600. Playback starts only
     * when the open-finished event arrives in createPlayer's listener.
     */
    private void prepare(VOCommonPlayer player, String url, boolean isMainView) {
        VO_OSMP_SRC_FORMAT nSourceFormat = VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
        VO_OSMP_SRC_FLAG nSourceFlag = VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
        VOOSMPOpenParam vodrmOpenParam = new VOOSMPOpenParam();
        vodrmOpenParam.setDecoderType(VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()
                | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());
        player.setInitialBufferingTime(2500);
        player.setPlaybackBufferingTime(5000);
        player.setMaxBufferingTime(10000);
        player.enableLowLatencyMode(true);

        if (isMainView) {
            player.setInitialBitrate(5 * 1024 * 1024);
        } else {
            player.setInitialBitrate(400 * 1024);
        }

        player.addConfiguration("{\"DisableDVB_LL\":\"true\"} ");
        // This call returns before opening completes, so success here means only that the open was
        // accepted.
        VO_OSMP_RETURN_CODE status = player.open(url, nSourceFlag, nSourceFormat, vodrmOpenParam);
        if (status == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            Log.v("VOOSMPMultiViewsViewControlImpl", "MediaPlayer is Opened (Async Open).");
        } else {
            onError(player, status.getValue(), 0);
        }
    }

    /**
     * Picks the rule from the main-view or sub-view settings in the init params. AUTO selects
     * index -1 and commits. FIXED_BITRATE picks the track nearest the configured bitrate for that
     * role. VIEW_SIZE sets a player preference and commits no track. Called when an open finishes
     * and on every switchView.
     */
    private void adaptBitrate(VOCommonPlayer player, boolean isMainView) {
        VO_OSMP_MULTIVIEWS_BITRATE_RULE rule = VO_OSMP_MULTIVIEWS_BITRATE_RULE.VO_OSMP_MULTIVIEWS_SWITCH_AUTO;

        if (isMainView) {
            rule = mParams.getMainViewRule().getBitrateRule();
        } else {
            rule = mParams.getSubViewRule().getBitrateRule();
        }

        switch (rule) {
            case VO_OSMP_MULTIVIEWS_SWITCH_AUTO:
                player.selectVideo(-1);
                player.commitSelection();
                break;
            case VO_OSMP_MULTIVIEWS_SWITCH_HIGHEST:
                selectMaxBitrate(player);
                break;
            case VO_OSMP_MULTIVIEWS_SWITCH_LOWEST:
                selectMinBitrate(player);
                break;
            case VO_OSMP_MULTIVIEWS_SWITCH_FIXED_BITRATE:
                if (isMainView) {
                    selectNearestBitrate(player, mParams.getMainViewRule().getFixedVideoConfig().getBitrate());
                } else {
                    selectNearestBitrate(player, mParams.getSubViewRule().getFixedVideoConfig().getBitrate());
                }
                break;
            case VO_OSMP_MULTIVIEWS_SWITCH_VIEW_SIZE:
                player.setPreference(VO_OSMP_PREF_BA_LIMIT_BY_VIEW_SIZE);
                break;
        }
    }

    /**
     * Chooses the lowest bitrate strictly above 1024*128 = 131,072; lower tracks are skipped.
     * Example: 100000, 300000 and 800000 give index 1. If no track is above the floor, nothing is
     * selected. Ties keep the first index.
     */
    private void selectMinBitrate(VOCommonPlayer player) {
        if (player != null) {
            long minBitrate = Long.MAX_VALUE;
            int index = -1;
            for (int i = 0; i < player.getVideoCount(); ++i) {
                VOOSMPAssetProperty property = player.getVideoProperty(i);
                String bandwidth = getAssetDescription(property, "bitrate");
                // Every non-digit character is stripped before parsing, so unit text is dropped. A
                // missing key yields an empty string, and Long.parseLong then throws
                // NumberFormatException.
                Long bitrate = Long.parseLong(bandwidth.replaceAll("[^0-9]", ""));
                if (bitrate > 1024 * 128 && bitrate < minBitrate) {
                    minBitrate = bitrate;
                    index = i;
                }
            }

            if (index != -1) {
                player.selectVideo(index);
                player.commitSelection();
            }
        }
    }

    /**
     * Chooses the highest bitrate with no floor. Starting from -1 means any parsed value wins the
     * first comparison, and ties keep the first index.
     */
    private void selectMaxBitrate(VOCommonPlayer player) {
        if (player != null) {
            long maxBitrate = -1;
            int index = -1;
            for (int i = 0; i < player.getVideoCount(); ++i) {
                VOOSMPAssetProperty property = player.getVideoProperty(i);
                String bandwidth = getAssetDescription(property, "bitrate");
                Long bitrate = Long.parseLong(bandwidth.replaceAll("[^0-9]", ""));

                if (bitrate > maxBitrate) {
                    maxBitrate = bitrate;
                    index = i;
                }
            }

            if (index != -1) {
                player.selectVideo(index);
                player.commitSelection();
            }
        }
    }

    /**
     * Chooses the track with the smallest absolute distance from the target bitrate, and ties keep
     * the first index. Example: a target of 1,000,000 with tracks at 800,000 and 1,300,000 gives
     * distances of 200,000 and 300,000, so the first track is picked.
     */
    private void selectNearestBitrate(VOCommonPlayer player, long bitrate) {
        if (player != null) {
            long diff = Long.MAX_VALUE;
            int videoIndex = -1;
            for (int i = 0; i < player.getVideoCount(); ++i) {
                VOOSMPAssetProperty property = player.getVideoProperty(i);
                String bandwidth = getAssetDescription(property, "bitrate");
                Long itemBitrate = Long
                        .parseLong(bandwidth.replaceAll("[^0-9]", ""));

                if (Math.abs(bitrate - itemBitrate) < diff) {
                    diff = Math.abs(bitrate - itemBitrate) ;
                    videoIndex = i;
                }
            }

            if (videoIndex != -1) {
                player.selectVideo(videoIndex);
                player.commitSelection();
            }
        }
    }

    /**
     * Returns the value of the first property whose key matches, or an empty string when the
     * property is null or has no such key. Each value is cast to String before the keys are
     * compared, so a non-String value throws ClassCastException.
     */
    private String getAssetDescription(VOCommonPlayerAssetSelection.VOOSMPAssetProperty property, String key) {
        String description = "";
        if (property == null) {
            return description;
        }

        for (int i = 0; i < property.getPropertyCount(); i++) {
            String k = property.getKey(i);
            String entries = (String) property.getValue(i);

            if (TextUtils.equals(key, k)) {
                description = entries;
                break;
            }
        }

        return description;
    }

    /**
     * Only logs the codes; every caller ignores the returned value.
     */
    private boolean onError(VOCommonPlayer player, int what, int extra) {
        Log.v(TAG, "Error message, what is " + what + " extra is " + extra);
        return true;
    }
}

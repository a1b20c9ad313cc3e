/*
 * Keeps client players aligned with one server player through a tick posted to the main thread
 * every 500 ms. Each tick mirrors the server's pause and resume onto every client. While both
 * play, it then raises or lowers the client's rate in steps sized by the position gap, or seeks a
 * non-live client that is 5 s or more away. start() begins the loop once; disable() lets the
 * pending tick end it, and enable() posts a fresh one.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews;

import android.os.Handler;
import android.os.Looper;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;

import java.util.ArrayList;
import java.util.List;

public class VOOSMPMultiViewsSync {
    private VOCommonPlayer mServerPlayer;
    private List<VOCommonPlayer> mClientPlayers = new ArrayList<>();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private static final long SYNC_INTERVAL = 500;
    private boolean inSync;

    /**
     * Rate offsets added to or taken from 1.0, paired by number with the SPEED_LEVEL_TH_
     * thresholds below; larger gaps get larger offsets.
     */
    public static final float SPEED_LEVEL_1 = 0.15f;
    public static final float SPEED_LEVEL_2 = 0.10f;
    public static final float SPEED_LEVEL_3 = 0.08f;
    public static final float SPEED_LEVEL_4 = 0.05f;
    public static final float SPEED_LEVEL_5 = 0.03f;
    public static final float SPEED_LEVEL_6 = 0.01f;

    public static final float PLAYBACK_RATE_NORMAL = 1.0f;

    /**
     * Gap in ms at or above which a non-live client is seeked instead of sped up; live clients
     * never seek and at most get SPEED_LEVEL_1.
     */
    public static final int DO_SEEK_TH = 5000;
    //play speed level threshold, in ms.
    public static final int SPEED_LEVEL_TH_1 = 4000;
    public static final int SPEED_LEVEL_TH_2 = 2000;
    public static final int SPEED_LEVEL_TH_3 = 1000;
    public static final int SPEED_LEVEL_TH_4 = 500;
    public static final int SPEED_LEVEL_TH_5 = 200;
    public static final int SPEED_LEVEL_TH_6 = 30;

    private boolean isSyncStarted;

    public void setServerPlayer(VOCommonPlayer serverPlayer) {
        this.mServerPlayer = serverPlayer;
    }

    public void start(VOCommonPlayer mainPlayer) {
        // A second start() is ignored, so setServerPlayer is the only way to change the server
        // afterwards. enable() runs before isSyncStarted is set, so it posts nothing and only the
        // sync() below starts the loop.
        if (isSyncStarted) return;
        setServerPlayer(mainPlayer);
        enable();
        isSyncStarted = true;
        sync();
    }

    private void sync() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While disabled the tick returns before rescheduling, so the loop ends; a later
                // enable() posts it again.
                if (!inSync) return;
                if (mServerPlayer != null) {
                    for (int i = 0; i < mClientPlayers.size(); i++) {
                        VOCommonPlayer player = mClientPlayers.get(i);
                        // States are read before updatePlayerState, so a client it has just
                        // resumed still gets rate 1.0 on this tick and is only sped up from the
                        // next one.
                        VO_OSMP_STATE mainPlayerState = mServerPlayer.getPlayerState();
                        VO_OSMP_STATE playerState = player.getPlayerState();
                        updatePlayerState(player);
                        if (mainPlayerState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING && playerState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
                            updateSpeed(player);
                        } else {
                            player.setAudioPlaybackSpeed(PLAYBACK_RATE_NORMAL);
                        }
                    }
                }
                // Reposting from inside the tick spaces ticks 500 ms after the previous one ends;
                // a null server keeps the loop alive without touching clients.
                sync();
            }
        }, SYNC_INTERVAL);
    }

    public void enable() {
        // Restarts the loop that a disable ended, in place of a tick still pending.
        if (!inSync && isSyncStarted) {
            // Drops any tick still queued so two chains never run at once; the handler belongs to
            // this object, so only its own ticks are removed.
            mHandler.removeCallbacksAndMessages(null);
            sync();
        }
        this.inSync = true;
    }

    public void disable() {
        this.inSync = false;
    }

    public void addClient(VOCommonPlayer player) {
        // Duplicates are found through contains, which uses equals, while the server is excluded
        // by reference.
        if (!mClientPlayers.contains(player) && player != mServerPlayer)
            mClientPlayers.add(player);
    }

    public void removeClient(VOCommonPlayer player) {
        mClientPlayers.remove(player);
    }

    public void removeAllClients() {
        mClientPlayers.clear();
    }

    private void updatePlayerState(VOCommonPlayer player) {
        VO_OSMP_STATE mainPlayerState = mServerPlayer.getPlayerState();
        VO_OSMP_STATE playerState = player.getPlayerState();
        if (mainPlayerState == VO_OSMP_STATE.VO_OSMP_STATE_PAUSED && playerState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            player.pause();
            if (!player.isLiveStreaming()) {
                player.setPosition(mServerPlayer.getPosition());
            }
        }
        if (mainPlayerState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING && playerState == VO_OSMP_STATE.VO_OSMP_STATE_PAUSED) {
            player.start();
        }
    }

    private void updateSpeed(VOCommonPlayer player) {
        boolean isLiveStreaming = player.isLiveStreaming();
        long mainPlayerPosition = isLiveStreaming ? mServerPlayer.getPTSPosition() : mServerPlayer.getPosition();
        long playerPosition = isLiveStreaming ? player.getPTSPosition() : player.getPosition();
        long diff = mainPlayerPosition - playerPosition;
        long absDiff = Math.abs(diff);
        if (absDiff >= DO_SEEK_TH && !isLiveStreaming) {
            player.setPosition(mainPlayerPosition);
        } else {
            float speed = 0;
            if (absDiff >= SPEED_LEVEL_TH_1) {
                speed = SPEED_LEVEL_1;
            } else if (absDiff >= SPEED_LEVEL_TH_2) {
                speed = SPEED_LEVEL_2;
            } else if (absDiff >= SPEED_LEVEL_TH_3) {
                speed = SPEED_LEVEL_3;
            } else if (absDiff >= SPEED_LEVEL_TH_4) {
                speed = SPEED_LEVEL_4;
            } else if (absDiff >= SPEED_LEVEL_TH_5) {
                speed = SPEED_LEVEL_5;
            } else if (absDiff >= SPEED_LEVEL_TH_6) {
                speed = SPEED_LEVEL_6;
            }
            // Examples: a client 2500 ms behind gives 1.0 + 0.10 = 1.10; one 600 ms ahead gives
            // 1.0 - 0.05 = 0.95; a gap under 30 ms leaves speed 0, so the rate is 1.0; a live
            // client 6000 ms behind gets 1.15 because it is never seeked.
            float playbackSpeed = PLAYBACK_RATE_NORMAL + speed * (diff > 0 ? 1f : -1f);
            player.setAudioPlaybackSpeed(playbackSpeed);
        }
    }

    public boolean isSyncStarted() {
        return isSyncStarted;
    }
}

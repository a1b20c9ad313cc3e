/*
 * Describes one view in a multiview layout: an id, the player and its listener, the SurfaceView it
 * draws on, the content URL and whether it is the main view. The builder sets all six. After
 * building, the player, content URL and main-view flag can still be changed through setters, while
 * the id, listener and surface stay as built.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity;

import android.view.SurfaceView;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;

public class VOOSMPMultiViewsItem {
    private int vid;
    private VOCommonPlayer player;

    private SurfaceView surfaceView;

    //播放路径
    private String contentUrl;
    /**
     * Comes from the builder's isMainView, so it is false unless setIsMainView(true) was called.
     */
    private boolean isMainView;
    private VOCommonPlayerListener playerListener;

    public int getVid() {
        return vid;
    }

    public boolean isMainView() {
        return isMainView;
    }

    /**
     * Changes only this item's flag; no other item is touched.
     */
    public void setMainView(boolean mainView) {
        isMainView = mainView;
    }
    public VOCommonPlayer getPlayer() {
        return player;
    }
    /**
     * Replacing the player leaves playerListener as it was built.
     */
    public void setPlayer(VOCommonPlayer player) {
        this.player = player;
    }

    public VOCommonPlayerListener getPlayerListener() {
        return playerListener;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public static final class VOOSMPMultiViewsItemBuilder {
        private int vid;
        private VOCommonPlayer player;
        private VOCommonPlayerListener playerListener;
        private SurfaceView surfaceView;

        private String contentUrl;
        private boolean isMainView;

        private VOOSMPMultiViewsItemBuilder() {
        }

        /**
         * Entry point for the builder, whose constructor is private; setVid accepts any int, with
         * no uniqueness check here.
         */
        public static VOOSMPMultiViewsItemBuilder aVOOSMPMultiViewsItem() {
            return new VOOSMPMultiViewsItemBuilder();
        }

        public VOOSMPMultiViewsItemBuilder setVid(int vid) {
            this.vid = vid;
            return this;
        }

        public VOOSMPMultiViewsItemBuilder setIsMainView(boolean isMainView) {
            this.isMainView = isMainView;
            return this;
        }

        public VOOSMPMultiViewsItemBuilder setPlayer(VOCommonPlayer player) {
            this.player = player;
            return this;
        }

        public VOOSMPMultiViewsItemBuilder setSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public VOOSMPMultiViewsItemBuilder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public VOOSMPMultiViewsItemBuilder setPlayerListener(VOCommonPlayerListener playerListener) {
            this.playerListener = playerListener;
            return this;
        }

        public VOOSMPMultiViewsItem build() {
            // Returns a new item on each call; fields never set stay null, 0 or false.
            VOOSMPMultiViewsItem item = new VOOSMPMultiViewsItem();
            item.player = this.player;
            item.playerListener = this.playerListener;
            item.surfaceView = this.surfaceView;
            item.vid = this.vid;
            item.isMainView = this.isMainView;
            item.contentUrl = this.contentUrl;
            return item;
        }
    }
}

/*
 * Holds the settings for one player in this multi-view package: a VOCommonPlayerListener, the
 * SurfaceView to show it in, and the isVideoHW and isAudioHW flags. Values are gathered on the
 * nested builder and copied into a new instance by build(), so the outer object offers only
 * getters. The usual chain is aVOOSMPMultiViewsPlayerConfiguration(), then any setters in any
 * order, then build().
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity;

import android.view.SurfaceView;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener;

public class VOOSMPMultiViewsPlayerConfiguration {
    private VOCommonPlayerListener playerListener;
    private SurfaceView playerView;
    private boolean isVideoHW;
    private boolean isAudioHW;

    public boolean isAudioHW() {
        return isAudioHW;
    }

    public boolean isVideoHW() {
        return isVideoHW;
    }

    public SurfaceView getPlayerView() {
        return playerView;
    }

    public VOCommonPlayerListener getPlayerListener() {
        return playerListener;
    }


    /**
     * Each setter returns the same builder so calls can be chained. A field never set keeps its
     * Java default, so both flags come out false and the listener and view come out null.
     */
    public static final class VOOSMPMultiViewsPlayerConfigurationBuilder {
        private VOCommonPlayerListener playerListener;
        private SurfaceView playerView;
        private boolean isVideoHW;
        private boolean isAudioHW;

        private VOOSMPMultiViewsPlayerConfigurationBuilder() {
        }

        public static VOOSMPMultiViewsPlayerConfigurationBuilder aVOOSMPMultiViewsPlayerConfiguration() {
            return new VOOSMPMultiViewsPlayerConfigurationBuilder();
        }

        public VOOSMPMultiViewsPlayerConfigurationBuilder setIsAudioHW(boolean isAudioHW) {
            this.isAudioHW = isAudioHW;
            return this;
        }

        public VOOSMPMultiViewsPlayerConfigurationBuilder setIsVideoHW(boolean isVideoHW) {
            this.isVideoHW = isVideoHW;
            return this;
        }

        public VOOSMPMultiViewsPlayerConfigurationBuilder setPlayerView(SurfaceView playerView) {
            this.playerView = playerView;
            return this;
        }

        public VOOSMPMultiViewsPlayerConfigurationBuilder setPlayerListener(VOCommonPlayerListener playerListener) {
            this.playerListener = playerListener;
            return this;
        }

        /**
         * Every call copies the builder's current values into a new object, so changing the
         * builder afterwards leaves earlier results untouched. The listener and view are shared by
         * reference, not duplicated.
         */
        public VOOSMPMultiViewsPlayerConfiguration build() {
            VOOSMPMultiViewsPlayerConfiguration configuration = new VOOSMPMultiViewsPlayerConfiguration();
            configuration.playerListener = this.playerListener;
            configuration.playerView = this.playerView;
            configuration.isVideoHW = this.isVideoHW;
            configuration.isAudioHW = this.isAudioHW;
            return configuration;
        }
    }
}

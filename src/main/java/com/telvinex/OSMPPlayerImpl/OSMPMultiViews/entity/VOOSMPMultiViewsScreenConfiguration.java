/*
 * Describes one screen in a multi-view layout by an integer vid and an isMainView flag. Instances
 * come only from the nested builder: get it from aVOOSMPMultiViewsScreenConfiguration(), chain
 * setVid and setIsMainView, then call build().
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity;

public class VOOSMPMultiViewsScreenConfiguration {
    private int vid;
    private boolean isMainView;

    public int getVid() {
        return vid;
    }

    public boolean isMainView() {
        return isMainView;
    }

    public static final class VOOSMPMultiViewsScreenConfigurationBuilder {
        private int vid;
        private boolean isMainView;

        private VOOSMPMultiViewsScreenConfigurationBuilder() {
        }

        public static VOOSMPMultiViewsScreenConfigurationBuilder aVOOSMPMultiViewsScreenConfiguration() {
            return new VOOSMPMultiViewsScreenConfigurationBuilder();
        }

        public VOOSMPMultiViewsScreenConfigurationBuilder setVid(int vid) {
            this.vid = vid;
            return this;
        }

        public VOOSMPMultiViewsScreenConfigurationBuilder setIsMainView(boolean isMainView) {
            this.isMainView = isMainView;
            return this;
        }

        /**
         * Produces a fresh object on every call. If neither setter was called, the result has vid
         * 0 and isMainView false.
         */
        public VOOSMPMultiViewsScreenConfiguration build() {
            VOOSMPMultiViewsScreenConfiguration configuration = new VOOSMPMultiViewsScreenConfiguration();
            configuration.vid = this.vid;
            configuration.isMainView = this.isMainView;
            return configuration;
        }
    }
}

/*
 * Pairs a bitrate with a resolution object to describe one video setting; the view rules hold two
 * of these, one for startup and one fixed. The nested builder collects both values, and build()
 * copies them into a new instance.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity;

public class VOOSMPMultiViewsVideoConfig {
    private long bitrate;
    private VOOSMPMultiViewsResolution resolution;

    public long getBitrate() {
        return bitrate;
    }

    public VOOSMPMultiViewsResolution getResolution() {
        return resolution;
    }

    public static final class VOOSMPMultiViewsVideoConfigBuilder {
        private long bitrate;
        private VOOSMPMultiViewsResolution resolution;

        private VOOSMPMultiViewsVideoConfigBuilder() {
        }

        public static VOOSMPMultiViewsVideoConfigBuilder aVOOSMPMultiViewsVideoConfig() {
            return new VOOSMPMultiViewsVideoConfigBuilder();
        }

        public VOOSMPMultiViewsVideoConfigBuilder setBitrate(long bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public VOOSMPMultiViewsVideoConfigBuilder setResolution(VOOSMPMultiViewsResolution resolution) {
            this.resolution = resolution;
            return this;
        }

        /**
         * The resolution is shared by reference, not copied. When left unset, bitrate defaults to
         * 0 and resolution to null.
         */
        public VOOSMPMultiViewsVideoConfig build() {
            VOOSMPMultiViewsVideoConfig config = new VOOSMPMultiViewsVideoConfig();
            config.resolution = this.resolution;
            config.bitrate = this.bitrate;
            return config;
        }
    }
}

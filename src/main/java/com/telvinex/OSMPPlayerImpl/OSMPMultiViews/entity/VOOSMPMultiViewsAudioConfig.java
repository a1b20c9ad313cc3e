/*
 * Holds a bitrate and a preferred language, filled through the nested builder because the outer
 * class has only getters.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity;

public class VOOSMPMultiViewsAudioConfig {
    private int bitrate;
    private String preferredLanguage;

    public int getBitrate() {
        return bitrate;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public static final class VOOSMPMultiViewsAudioConfigBuilder {
        private int bitrate;
        private String preferredLanguage;

        private VOOSMPMultiViewsAudioConfigBuilder() {
        }

        public static VOOSMPMultiViewsAudioConfigBuilder aVOOSMPMultiViewsAudioConfig() {
            return new VOOSMPMultiViewsAudioConfigBuilder();
        }

        public VOOSMPMultiViewsAudioConfigBuilder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public VOOSMPMultiViewsAudioConfigBuilder setPreferredLanguage(String preferredLanguage) {
            this.preferredLanguage = preferredLanguage;
            return this;
        }

        public VOOSMPMultiViewsAudioConfig build() {
            // Each call returns a new object, so one builder can produce several configs; values
            // never set stay 0 and null.
            VOOSMPMultiViewsAudioConfig config = new VOOSMPMultiViewsAudioConfig();
            config.bitrate = this.bitrate;
            config.preferredLanguage = this.preferredLanguage;
            return config;
        }
    }
}

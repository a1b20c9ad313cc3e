/*
 * Holds a single preferred subtitle language string, set through the nested builder and read back
 * with getPreferredLanguage(). The view rules store this object as their subtitle part.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity;

public class VOOSMPMultiViewsSubtitleConfig {
    private String preferredLanguage;

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public static final class VOOSMPMultiViewsSubtitleConfigBuilder {
        private String preferredLanguage;

        private VOOSMPMultiViewsSubtitleConfigBuilder() {
        }

        public static VOOSMPMultiViewsSubtitleConfigBuilder aVOOSMPMultiViewsSubtitleConfig() {
            return new VOOSMPMultiViewsSubtitleConfigBuilder();
        }

        public VOOSMPMultiViewsSubtitleConfigBuilder setPreferredLanguage(String preferredLanguage) {
            this.preferredLanguage = preferredLanguage;
            return this;
        }

        /**
         * The string is passed through exactly as given, with no format check. A builder whose
         * language was never set yields a null language.
         */
        public VOOSMPMultiViewsSubtitleConfig build() {
            VOOSMPMultiViewsSubtitleConfig config = new VOOSMPMultiViewsSubtitleConfig();
            config.preferredLanguage = this.preferredLanguage;
            return config;
        }
    }
}

/*
 * Holds a single content URL, filled through the nested builder because the outer class exposes
 * only a getter. build() copies the builder's URL into a new object on each call, leaving it null
 * if setContentUrl was never called.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity;

/**
 *  player content class.
 */
public class VOOSMPMultiViewsContentConfiguration {
    private String contentUrl;

    public String getContentUrl() {
        return contentUrl;
    }

    public static final class VOOSMPMultiViewsContentConfigurationBuilder {
        private String contentUrl;

        private VOOSMPMultiViewsContentConfigurationBuilder() {
        }

        /**
         * The only way to get a builder, as its constructor is private.
         */
        public static VOOSMPMultiViewsContentConfigurationBuilder aVOOSMPMultiViewsContentConfiguration() {
            return new VOOSMPMultiViewsContentConfigurationBuilder();
        }

        public VOOSMPMultiViewsContentConfigurationBuilder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public VOOSMPMultiViewsContentConfiguration build() {
            VOOSMPMultiViewsContentConfiguration configuration = new VOOSMPMultiViewsContentConfiguration();
            configuration.contentUrl = this.contentUrl;
            return configuration;
        }
    }
}

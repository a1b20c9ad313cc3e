/*
 * Holds an immutable media description, a URL plus an optional DRM configuration, built step by
 * step through a nested Builder. DrmConfiguration is a nested value type built the same way,
 * through its own Builder. Fields never set on a builder stay null in the built object. Within
 * this code only getUrl is read, by the player's prepare.
 */
package com.telvinex.OSMPSimplePlayer;

public class VOSimplePlayerMediaItem {
    private String mUrl;
    private DrmConfiguration mDrmConfiguration;

    /**
     * The builder's current values are copied at build time, so changing the builder afterwards
     * does not affect items already built.
     */
    private VOSimplePlayerMediaItem(Builder builder) {
        mUrl = builder.mUrl;
        mDrmConfiguration = builder.mDrmConfiguration;
    }

    public String getUrl() {
        return mUrl;
    }

    public DrmConfiguration getDrmConfiguration() {
        return mDrmConfiguration;
    }

    /**
     * Five optional DRM settings; any setter that is never called leaves its getter returning
     * null.
     */
    public static final class DrmConfiguration {

        private VOSimplePlayerDRMType mDrmType;
        private String mLaUrl;
        private String mCustomData;
        private String mWebInitiator;
        private String mXAuthentication;

        private DrmConfiguration(Builder builder) {
            mDrmType = builder.mDrmType;
            mLaUrl = builder.mLaUrl;
            mCustomData = builder.mCustomData;
            mWebInitiator = builder.mWebInitiator;
            mXAuthentication = builder.mXAuthentication;
        }

        public VOSimplePlayerDRMType getDrmType() {
            return mDrmType;
        }

        public String getLaUrl() {
            return mLaUrl;
        }

        public String getCustomData() {
            return mCustomData;
        }

        public String getWebInitiator() {
            return mWebInitiator;
        }

        public String getXAuthentication() {
            return mXAuthentication;
        }

        /**
         * Each setter returns this so calls can be chained; calling a setter again replaces the
         * earlier value.
         */
        public static final class Builder {
            private VOSimplePlayerDRMType mDrmType;
            private String mLaUrl;
            private String mCustomData;
            private String mWebInitiator;
            private String mXAuthentication;
            public Builder setDrmType(VOSimplePlayerDRMType drmType) {
                mDrmType = drmType;
                return this;
            }
            public Builder setLaUrl(String laUrl) {
                mLaUrl = laUrl;
                return this;
            }
            public Builder setCustomData(String customData) {
                mCustomData = customData;
                return this;
            }
            public Builder setWebInitiator(String webInitiator) {
                mWebInitiator = webInitiator;
                return this;
            }
            public Builder setXAuthentication(String xAuthentication) {
                mXAuthentication = xAuthentication;
                return this;
            }
            public DrmConfiguration build() {
                return new DrmConfiguration(this);
            }
        }
    }

    public static final class Builder {
        private String mUrl;
        private DrmConfiguration mDrmConfiguration;

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }
        public Builder setDrmConfiguration(DrmConfiguration drmConfiguration) {
            mDrmConfiguration = drmConfiguration;
            return this;
        }
        /**
         * Can be called repeatedly, and each call yields a new item holding the builder's values
         * at that moment.
         */
        public VOSimplePlayerMediaItem build() {
            return new VOSimplePlayerMediaItem(this);
        }
    }
}

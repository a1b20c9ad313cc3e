/*
 * Describes one audio track as a value object that can only be made through its nested Builder:
 * the fluent setters collect fields, and build() copies them into a new track that exposes getters
 * only. Every property is kept as a String, including bitrate and channel count, with no parsing
 * or range check, and any field never set stays null. Each PROPERTY_KEY constant is the string
 * name of one of these fields.
 */
package com.telvinex.OSMPSimplePlayer.models;

public class VOSimplePlayerAudioTrack {
    public static final String TAG = "VOSimplePlayerAudioTrack";


    public static final String PROPERTY_KEY_DESCRIPTION = "description";
    public static final String PROPERTY_KEY_LANGUAGE = "language";
    public static final String PROPERTY_KEY_CODEC = "codec";
    public static final String PROPERTY_KEY_BITRATE = "bitrate";
    public static final String PROPERTY_KEY_CHANNELCOUNT = "channelcount";

    private String mDescription;
    private String mLanguage;
    private String mCodec;
    private String mBitrate;
    private String mChannelCount;

    /**
     * Private, so build() is the only way to get a track; it copies the builder's fields at that
     * moment, so setters called on the same builder afterwards do not change a track already
     * built.
     */
    private VOSimplePlayerAudioTrack(Builder builder) {
        mDescription = builder.mDescription;
        mLanguage = builder.mLanguage;
        mCodec = builder.mCodec;
        mBitrate = builder.mBitrate;
        mChannelCount = builder.mChannelCount;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getCodec() {
        return mCodec;
    }

    public String getBitrate() {
        return mBitrate;
    }

    public String getChannelCount() {
        return mChannelCount;
    }

    @Override
    public String toString() {
        return "VOSimplePlayerAudioTrack{" +
                "mDescription='" + mDescription + '\'' +
                ", mLanguage='" + mLanguage + '\'' +
                ", mCodec='" + mCodec + '\'' +
                ", mBitrate='" + mBitrate + '\'' +
                ", mChannelCount='" + mChannelCount + '\'' +
                '}';
    }

    public static class Builder {
        private String mDescription;
        private String mLanguage;
        private String mCodec;
        private String mBitrate;
        private String mChannelCount;

        public Builder() {
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setLanguage(String language) {
            mLanguage = language;
            return this;
        }

        public Builder setCodec(String codec) {
            mCodec = codec;
            return this;
        }

        public Builder setBitrate(String bitrate) {
            mBitrate = bitrate;
            return this;
        }

        public Builder setChannelCount(String channelCount) {
            mChannelCount = channelCount;
            return this;
        }

        /**
         * Can be called repeatedly; each call returns a new track holding the builder's current
         * values.
         */
        public VOSimplePlayerAudioTrack build() {
            return new VOSimplePlayerAudioTrack(this);
        }
    }
}

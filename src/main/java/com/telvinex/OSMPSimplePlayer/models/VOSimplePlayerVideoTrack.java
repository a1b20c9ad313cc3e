/*
 * Describes one video track with description, codec, bitrate, width and height, all held as
 * Strings exactly as given, so width and height are not checked as numbers and are null if never
 * set. Tracks are made only through the nested Builder: chained setters gather values and build()
 * copies them into an instance that offers getters but no setters. The PROPERTY_KEY constants give
 * one string name per field.
 */
package com.telvinex.OSMPSimplePlayer.models;

public class VOSimplePlayerVideoTrack {
    public static final String TAG = "VOSimplePlayerVideoTrack";

    public static final String PROPERTY_KEY_DESCRIPTION = "description";
    public static final String PROPERTY_KEY_CODEC = "codec";
    public static final String PROPERTY_KEY_BITRATE = "bitrate";
    public static final String PROPERTY_KEY_WIDTH = "width";
    public static final String PROPERTY_KEY_HEIGHT = "height";

    private String mDescription;
    private String mCodec;
    private String mBitrate;
    private String mWidth;
    private String mHeight;

    /**
     * Private and fed only by Builder.build(); the fields are copied here, so changing the builder
     * later does not reach an existing track.
     */
    private VOSimplePlayerVideoTrack(Builder builder) {
        mDescription = builder.mDescription;
        mCodec = builder.mCodec;
        mBitrate = builder.mBitrate;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getCodec() {
        return mCodec;
    }

    public String getBitrate() {
        return mBitrate;
    }

    public String getWidth() {
        return mWidth;
    }

    public String getHeight() {
        return mHeight;
    }

    /**
     * Wraps each field in single quotes, so a null field appears as 'null' and an empty one as ''.
     */
    @Override
    public String toString() {
        return "VOSimplePlayerVideoTrack{" +
                "mDescription='" + mDescription + '\'' +
                ", mCodec='" + mCodec + '\'' +
                ", mBitrate='" + mBitrate + '\'' +
                ", mWidth='" + mWidth + '\'' +
                ", mHeight='" + mHeight + '\'' +
                '}';
    }

    public static class Builder {
        private String mDescription;
        private String mCodec;
        private String mBitrate;
        private String mWidth;
        private String mHeight;

        public Builder() {
        }

        public Builder setDescription(String description) {
            mDescription = description;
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

        public Builder setWidth(String width) {
            mWidth = width;
            return this;
        }

        public Builder setHeight(String height) {
            mHeight = height;
            return this;
        }

        public VOSimplePlayerVideoTrack build() {
            return new VOSimplePlayerVideoTrack(this);
        }
    }
}

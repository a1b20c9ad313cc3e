/*
 * Describes one subtitle track as a string-only value object with description, language and type.
 * Instances come only from the nested Builder, whose chained setters fill the fields and whose
 * build() copies them into a track that has getters alone. Unset fields stay null, and toString
 * prints them as the text null.
 */
package com.telvinex.OSMPSimplePlayer.models;

public class VOSimplePlayerSubtitleTrack {
    public static final String TAG = "VOSimplePlayerSubtitleTrack";

    public static final String PROPERTY_KEY_DESCRIPTION = "description";
    public static final String PROPERTY_KEY_LANGUAGE = "language";
    public static final String PROPERTY_KEY_TYPE = "type";

    private String mDescription;
    private String mLanguage;
    private String mType;

    /**
     * Reads the builder once at construction, so later builder changes leave this track as it was.
     */
    private VOSimplePlayerSubtitleTrack(Builder builder) {
        mDescription = builder.mDescription;
        mLanguage = builder.mLanguage;
        mType = builder.mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "VOSimplePlayerSubtitleTrack{" +
                "mDescription='" + mDescription + '\'' +
                ", mLanguage='" + mLanguage + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }

    public static class Builder {
        private String mDescription;
        private String mLanguage;
        private String mType;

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

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        /**
         * Each call yields a separate track, so one builder can produce several tracks that share
         * the values set so far.
         */
        public VOSimplePlayerSubtitleTrack build() {
            return new VOSimplePlayerSubtitleTrack(this);
        }
    }

}

/*
 * Carries the start-up choices for multiview playback: a start-playback rule, a main-role rule, a
 * low-latency switch, a presentation delay and three buffering times. Values are gathered in the
 * nested builder, and build() copies them field by field into a new instance. The outer class has
 * only getters, so an instance does not change after it is built. Unset fields keep Java defaults:
 * null rules, false and 0.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity;

import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.enums.VO_OSMP_MULTIVIEWS_MAIN_ROLE_RULE;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.enums.VO_OSMP_MULTIVIEWS_START_PLAYBACK_RULE;

public class VOOSMPMultiViewsInitOptions {
    private VO_OSMP_MULTIVIEWS_START_PLAYBACK_RULE startPlaybackRule;
    private VO_OSMP_MULTIVIEWS_MAIN_ROLE_RULE mainRoleRule;
    private boolean enableLowLatency;
    private int presentationDelay;

    /**
     * The three buffering times are plain ints with no range check here; whatever the builder
     * held, including 0 or negative values, is passed through unchanged.
     */
    private int initialBufferingTime;
    private int playbackBufferingTime;
    private int maxBufferingTime;

    public VO_OSMP_MULTIVIEWS_START_PLAYBACK_RULE getStartPlaybackRule() {
        return startPlaybackRule;
    }

    public VO_OSMP_MULTIVIEWS_MAIN_ROLE_RULE getMainRoleRule() {
        return mainRoleRule;
    }

    public boolean isEnableLowLatency() {
        return enableLowLatency;
    }

    public int getPresentationDelay() {
        return presentationDelay;
    }

    public int getInitialBufferingTime() {
        return initialBufferingTime;
    }

    public int getPlaybackBufferingTime() {
        return playbackBufferingTime;
    }

    public int getMaxBufferingTime() {
        return maxBufferingTime;
    }

    public static final class VOOSMPMultiViewsInitOptionsBuilder {
        private VO_OSMP_MULTIVIEWS_START_PLAYBACK_RULE startPlaybackRule;
        private VO_OSMP_MULTIVIEWS_MAIN_ROLE_RULE mainRoleRule;
        private boolean enableLowLatency;
        private int presentationDelay;

        private int initialBufferingTime;
        private int playbackBufferingTime;
        private int maxBufferingTime;

        private VOOSMPMultiViewsInitOptionsBuilder() {
        }

        /**
         * Static entry point; the private constructor leaves no other way to create a builder, and
         * each call starts from defaults.
         */
        public static VOOSMPMultiViewsInitOptionsBuilder aVOOSMPMultiViewsInitOptions() {
            return new VOOSMPMultiViewsInitOptionsBuilder();
        }

        /**
         * Setters return the same builder so calls can be chained, and a later call to the same
         * setter overwrites the earlier value.
         */
        public VOOSMPMultiViewsInitOptionsBuilder setStartPlaybackRule(VO_OSMP_MULTIVIEWS_START_PLAYBACK_RULE startPlaybackRule) {
            this.startPlaybackRule = startPlaybackRule;
            return this;
        }

        public VOOSMPMultiViewsInitOptionsBuilder setMainRoleRule(VO_OSMP_MULTIVIEWS_MAIN_ROLE_RULE mainRoleRule) {
            this.mainRoleRule = mainRoleRule;
            return this;
        }

        public VOOSMPMultiViewsInitOptionsBuilder setEnableLowLatency(boolean enableLowLatency) {
            this.enableLowLatency = enableLowLatency;
            return this;
        }

        public VOOSMPMultiViewsInitOptionsBuilder setPresentationDelay(int presentationDelay) {
            this.presentationDelay = presentationDelay;
            return this;
        }

        public VOOSMPMultiViewsInitOptionsBuilder setInitialBufferingTime(int initialBufferingTime) {
            this.initialBufferingTime = initialBufferingTime;
            return this;
        }

        public VOOSMPMultiViewsInitOptionsBuilder setPlaybackBufferingTime(int playbackBufferingTime) {
            this.playbackBufferingTime = playbackBufferingTime;
            return this;
        }

        public VOOSMPMultiViewsInitOptionsBuilder setMaxBufferingTime(int maxBufferingTime) {
            this.maxBufferingTime = maxBufferingTime;
            return this;
        }

        /**
         * The copy order differs from the declaration order, which has no effect because each
         * field is assigned once. A field added to both classes must also be copied here, or it
         * stays at its default.
         */
        public VOOSMPMultiViewsInitOptions build() {
            VOOSMPMultiViewsInitOptions options = new VOOSMPMultiViewsInitOptions();
            options.presentationDelay = this.presentationDelay;
            options.maxBufferingTime = this.maxBufferingTime;
            options.mainRoleRule = this.mainRoleRule;
            options.playbackBufferingTime = this.playbackBufferingTime;
            options.startPlaybackRule = this.startPlaybackRule;
            options.enableLowLatency = this.enableLowLatency;
            options.initialBufferingTime = this.initialBufferingTime;
            return options;
        }
    }
}

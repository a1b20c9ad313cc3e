/*
 * Groups the rules for one view: a bitrate rule, a startup and a fixed video configuration, and an
 * audio and a subtitle configuration. Each part is built separately with its own builder and
 * handed to this class's builder, whose build() copies the references into a new rules object.
 * Nothing here ties the bitrate rule to the two video configurations, and any part may be left
 * null, so code reading the rules must handle missing parts.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity;

import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.enums.VO_OSMP_MULTIVIEWS_BITRATE_RULE;

public class VOOSMPMultiViewsViewRules {
    /**
     * Left null when the builder never sets it. Unlike getEnum, nothing here falls back to
     * VO_OSMP_MULTIVIEWS_SWITCH_AUTO.
     */
    private VO_OSMP_MULTIVIEWS_BITRATE_RULE bitrateRule;
    /**
     * The startup and fixed configurations share one type and are held independently, so the same
     * instance may be passed for both.
     */
    private VOOSMPMultiViewsVideoConfig startupVideoConfig;
    private VOOSMPMultiViewsVideoConfig fixedVideoConfig;
    private VOOSMPMultiViewsAudioConfig audioConfig;
    private VOOSMPMultiViewsSubtitleConfig subtitleConfig;

    public VO_OSMP_MULTIVIEWS_BITRATE_RULE getBitrateRule() {
        return bitrateRule;
    }

    public VOOSMPMultiViewsVideoConfig getStartupVideoConfig() {
        return startupVideoConfig;
    }

    public VOOSMPMultiViewsVideoConfig getFixedVideoConfig() {
        return fixedVideoConfig;
    }

    public VOOSMPMultiViewsAudioConfig getAudioConfig() {
        return audioConfig;
    }

    public VOOSMPMultiViewsSubtitleConfig getSubtitleConfig() {
        return subtitleConfig;
    }


    public static final class VOOSMPMultiViewsViewRulesBuilder {
        private VO_OSMP_MULTIVIEWS_BITRATE_RULE bitrateRule;
        private VOOSMPMultiViewsVideoConfig startupVideoConfig;
        private VOOSMPMultiViewsVideoConfig fixedVideoConfig;
        private VOOSMPMultiViewsAudioConfig audioConfig;
        private VOOSMPMultiViewsSubtitleConfig subtitleConfig;

        private VOOSMPMultiViewsViewRulesBuilder() {
        }

        public static VOOSMPMultiViewsViewRulesBuilder aVOOSMPMultiViewsViewRules() {
            return new VOOSMPMultiViewsViewRulesBuilder();
        }

        public VOOSMPMultiViewsViewRulesBuilder setBitrateRule(VO_OSMP_MULTIVIEWS_BITRATE_RULE bitrateRule) {
            this.bitrateRule = bitrateRule;
            return this;
        }

        public VOOSMPMultiViewsViewRulesBuilder setStartupVideoConfig(VOOSMPMultiViewsVideoConfig startupVideoConfig) {
            this.startupVideoConfig = startupVideoConfig;
            return this;
        }

        public VOOSMPMultiViewsViewRulesBuilder setFixedVideoConfig(VOOSMPMultiViewsVideoConfig fixedVideoConfig) {
            this.fixedVideoConfig = fixedVideoConfig;
            return this;
        }

        public VOOSMPMultiViewsViewRulesBuilder setAudioConfig(VOOSMPMultiViewsAudioConfig audioConfig) {
            this.audioConfig = audioConfig;
            return this;
        }

        public VOOSMPMultiViewsViewRulesBuilder setSubtitleConfig(VOOSMPMultiViewsSubtitleConfig subtitleConfig) {
            this.subtitleConfig = subtitleConfig;
            return this;
        }

        /**
         * Each field is a plain reference assignment, so the order of the copies has no effect. A
         * new rules object is returned on every call.
         */
        public VOOSMPMultiViewsViewRules build() {
            VOOSMPMultiViewsViewRules rules = new VOOSMPMultiViewsViewRules();
            rules.subtitleConfig = this.subtitleConfig;
            rules.bitrateRule = this.bitrateRule;
            rules.fixedVideoConfig = this.fixedVideoConfig;
            rules.startupVideoConfig = this.startupVideoConfig;
            rules.audioConfig = this.audioConfig;
            return rules;
        }
    }
}

/*
 * Groups the rule objects for the main view and the sub views with a license file path. It is
 * built through the nested builder and read back only through getters.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity;

public class VOOSMPMultiViewsInitParams {
    private VOOSMPMultiViewsViewRules mainViewRule;
    private VOOSMPMultiViewsViewRules subViewRule;

    /**
     * Stored as given; nothing here checks the path or the file.
     */
    private String licenseFilePath;

    public VOOSMPMultiViewsViewRules getMainViewRule() {
        return mainViewRule;
    }

    public VOOSMPMultiViewsViewRules getSubViewRule() {
        return subViewRule;
    }

    public String getLicenseFilePath() {
        return licenseFilePath;
    }

    public static final class VOOSMPMultiViewsInitParamsBuilder {
        private VOOSMPMultiViewsViewRules mainViewRule;
        private VOOSMPMultiViewsViewRules subViewRule;

        private String licenseFilePath;

        private VOOSMPMultiViewsInitParamsBuilder() {
        }

        public static VOOSMPMultiViewsInitParamsBuilder aVOOSMPMultiViewsInitParams() {
            return new VOOSMPMultiViewsInitParamsBuilder();
        }

        /**
         * Either rule may be left unset; nothing here requires both.
         */
        public VOOSMPMultiViewsInitParamsBuilder setMainViewRule(VOOSMPMultiViewsViewRules mainViewRule) {
            this.mainViewRule = mainViewRule;
            return this;
        }

        public VOOSMPMultiViewsInitParamsBuilder setSubViewRule(VOOSMPMultiViewsViewRules subViewRule) {
            this.subViewRule = subViewRule;
            return this;
        }

        public VOOSMPMultiViewsInitParamsBuilder setLicenseFilePath(String licenseFilePath) {
            this.licenseFilePath = licenseFilePath;
            return this;
        }

        public VOOSMPMultiViewsInitParams build() {
            // Each build() returns a new object holding the same rule references as the builder;
            // rules never set stay null.
            VOOSMPMultiViewsInitParams params = new VOOSMPMultiViewsInitParams();
            params.subViewRule = this.subViewRule;
            params.mainViewRule = this.mainViewRule;
            params.licenseFilePath = this.licenseFilePath;
            return params;
        }
    }
}

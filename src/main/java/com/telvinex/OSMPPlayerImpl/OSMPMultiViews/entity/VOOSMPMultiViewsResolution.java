/*
 * Holds a width and height pair, filled only through the nested builder's chained setters and
 * build(). The video configuration in this package keeps one of these as its resolution.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity;

public class VOOSMPMultiViewsResolution {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }


    public static final class VOOSMPMultiViewsResolutionBuilder {
        private int width;
        private int height;

        private VOOSMPMultiViewsResolutionBuilder() {
        }

        public static VOOSMPMultiViewsResolutionBuilder aVOOSMPMultiViewsResolution() {
            return new VOOSMPMultiViewsResolutionBuilder();
        }

        public VOOSMPMultiViewsResolutionBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public VOOSMPMultiViewsResolutionBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Each call returns a new instance with the builder's current values. A dimension that was
         * never set stays 0, and no range check is made, so negative sizes pass straight through.
         */
        public VOOSMPMultiViewsResolution build() {
            VOOSMPMultiViewsResolution resolution = new VOOSMPMultiViewsResolution();
            resolution.height = this.height;
            resolution.width = this.width;
            return resolution;
        }
    }
}

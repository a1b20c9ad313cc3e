package com.vallenex.android.playback;

import android.view.SurfaceView;

import com.vallenex.android.utils.ItvLog;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.telvinex.OSMPPlayer.VOOSMPType;

/**
 * Class to help manage the process of bounding subtitles within the video.
 * Calculates the percentages of the screen within which subtitles should be kept.
 */
public class SubtitleBoundingBoxHelper {

    // Private members
    private static final String TAG = "SubtitleBoundingBoxHelper";

    private int  leftPercentage = 0;
    private int  rightPercentage = 0;
    private int  topPercentage = 0;
    private int  bottomPercentage = 0;
    private boolean isCalculated = false;
    private VOOSMPType.VO_OSMP_ZOOM_MODE currentZoomMode;

    public SubtitleBoundingBoxHelper() {
        // Empty
    }

    /**
     * Calculate the percentages to bound subtitles within the screen and not on edges.
     * @param parentContainerWidth - Actual screen width
     * @param parentContainerHeight - Actual screen height
     * @param originVideoWidth - Width reported from source video
     * @param originVideoHeight - Height reported from source video
     */
    private void calculatePercentages(int parentContainerWidth, int parentContainerHeight, int originVideoWidth, int originVideoHeight) {
        int newVideoWidth = 0;
        int newVideoHeight = 0;
        int leftDiff = 0;
        int topDiff = 0;

        float parentContainerWidthF = parentContainerWidth;
        float parentContainerHeightF = parentContainerHeight;

        // Check if container width/height ratio is greater than video width/height ratio.
        float containerRatio = parentContainerWidthF / parentContainerHeightF;
        // Integer division would truncate the ratio, so the width is cast to float first;
        // 1920x1080 gives 1.777.
        float videoRatio = ((float) originVideoWidth) / originVideoHeight;

        // A wider container than the video means filling by width and cropping height, otherwise
        // filling by height and cropping width; the video is scaled to cover the container, not
        // fit inside it.
        if (containerRatio > videoRatio) {
            newVideoWidth = parentContainerWidth;
            // Example: container 1080x1080 with 16:9 video takes the else branch, giving width
            // 1920 and height 1080.
            newVideoHeight = (int) (parentContainerWidthF / videoRatio);
        } else {
            newVideoWidth = (int) (parentContainerHeightF * videoRatio);
            newVideoHeight = parentContainerHeight;
        }

        ItvLog.d(TAG, "calculatePercentages, newVideoWidth=" + newVideoWidth);
        ItvLog.d(TAG, "calculatePercentages, newVideoHeight=" + newVideoHeight);

        // Only the cropped axis gets a computed margin; the other axis keeps a fixed 6% inset.
        // When both sides match exactly, no branch runs and all four percentages stay 0.
        if (newVideoWidth > 0 && newVideoWidth > parentContainerWidth) {
            // Half of the cropped fraction, rounded up. Example: width 1920 in a 1080 container
            // gives 840/1920 = 43.75%, halved 21.875, ceil 22, so left is 23 and right is 77.
            leftDiff = (int) Math.ceil((float) (newVideoWidth - parentContainerWidth) / newVideoWidth * 100.0f / 2.0f);
            // The extra 1% keeps subtitles just inside the visible edge rather than exactly on it.
            leftPercentage = leftDiff + 1;
            rightPercentage = 100 - leftPercentage;
            ItvLog.d(TAG, "calculatePercentages left %=" + leftPercentage + ", right %=" + rightPercentage);
            topPercentage = 6;
            bottomPercentage = 100 - topPercentage;
        } else if (newVideoHeight > 0 && newVideoHeight > parentContainerHeight) {
            // Same as the horizontal case on the vertical axis: half the cropped height as a
            // percentage, rounded up, plus 1.
            topDiff = (int) Math.ceil((float) (newVideoHeight - parentContainerHeight) / newVideoHeight * 100.0f / 2.0f);
            topPercentage = topDiff + 1;
            bottomPercentage = 100 - topPercentage;
            ItvLog.d(TAG, "calculatePercentages top %=" + topPercentage + ", bottom %=" + bottomPercentage);
            leftPercentage = 6;
            rightPercentage = 100 - leftPercentage;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SubtitleBoundingBoxHelper{")
                .append("leftPercentage=").append(leftPercentage)
                .append(", rightPercentage=").append(rightPercentage)
                .append(", topPercentage=").append(topPercentage)
                .append(", bottomPercentage=").append(bottomPercentage)
                .append(", isCalculated=").append(isCalculated)
                .append(", currentZoomMode=").append(currentZoomMode)
                .append('}');
        return sb.toString();
    }

    /**
     * Get the left percentage
     * @return
     */
    public int getLeftPercentage() {
        return leftPercentage;
    }

    /**
     * Get the right percentage
     * @return
     */
    public int getRightPercentage() {
        return rightPercentage;
    }

    /**
     * Get the top percentage
     * @return
     */
    public int getTopPercentage() {
        return topPercentage;
    }

    /**
     * Get the bottom percentage
     * @return
     */
    public int getBottomPercentage() {
        return bottomPercentage;
    }

    /**
     * Reset all calculated values
     */
    public void reset() {
        leftPercentage = 0;
        rightPercentage = 0;
        topPercentage = 0;
        bottomPercentage = 0;
        isCalculated = false;
    }

    /**
     * Check if we calculated percentages
     * @return
     */
    public boolean isCalculated() {
        return isCalculated;
    }

    /**
     * Check if we have calculated percentages
     * @return
     */
    public boolean hasPercentages() {
        // Can be false even after a successful calculation when the container and video ratios are
        // equal, because then no branch sets any percentage.
        return (leftPercentage > 0 ||
                rightPercentage > 0 ||
                topPercentage > 0 ||
                bottomPercentage > 0);
    }

    /**
     * Tell helper what zoom mode we are in
     * @param currentZoomMode
     */
    public void setCurrentZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE currentZoomMode) {
        this.currentZoomMode = currentZoomMode;
    }

    /**
     * Check if zoom mode is zoomed in
     * @return
     */
    public boolean isZoomIn() {
        // Only pan-and-scan counts as zoomed in; a null mode is not zoomed in.
        return (VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_PANSCAN == currentZoomMode);
    }

    /**
     * Check and calculate all percentages for a given player
     * @param player
     */
    public void checkAndCalculatePercentages(VOCommonPlayer player, SurfaceView surface) {

        // Reset all member data
        reset();

        int parentContainerWidth = 0;
        int parentContainerHeight = 0;
        int originVideoWidth = 0;
        int originVideoHeight = 0;

        //
        // Get the values we need to calculate percentages
        //
        if (surface != null && surface.getRootView() != null) {
            parentContainerWidth = surface.getRootView().getWidth();
            parentContainerHeight = surface.getRootView().getHeight();
        }

        if (player != null) {
            VOOSMPType.VO_OSMP_STATE state = player.getPlayerState();

            // Video properties are only read in opened, playing or paused states; in any other
            // state the width stays 0 and nothing is calculated.
            if (state == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENED ||
                    state == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING ||
                    state == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED) {

                VOCommonPlayerAssetSelection.VOOSMPAssetIndex assetIndex = player.getPlayingAsset();
                int videoIndex = assetIndex != null ? assetIndex.getVideoIndex() : -1;

                if (videoIndex >= 0) {
                    VOCommonPlayerAssetSelection.VOOSMPAssetProperty videoProperty = player.getVideoProperty(videoIndex);
                    ItvLog.d(TAG, "checkAndCalculatePercentages, videoProperty=" + videoProperty);

                    // Indexes 3 and 4 are read as width and height, so at least 5 properties are
                    // required.
                    if (videoProperty != null && videoProperty.getPropertyCount() >= 5) {
                        try {
                            // Concatenating with an empty string turns the value into text for
                            // parsing; a non-numeric value leaves both sizes at 0 and so skips the
                            // calculation.
                            originVideoWidth = Integer.parseInt(videoProperty.getValue(3) + "");
                            originVideoHeight = Integer.parseInt(videoProperty.getValue(4) + "");
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        //
        // Can we calculate the percentages?
        //
        if (parentContainerWidth > 0 && parentContainerHeight > 0 && originVideoWidth > 0 && originVideoHeight > 0) {
            calculatePercentages(parentContainerWidth, parentContainerHeight, originVideoWidth, originVideoHeight);
            isCalculated = true;
        }
    }
}

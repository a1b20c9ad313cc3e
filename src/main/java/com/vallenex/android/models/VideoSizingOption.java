/*
 * Describes video sizing choices as an id with a title. It builds the list of the two
 * user-selectable options, reads whether sizing is supported from a resource boolean, and loads or
 * saves the chosen id in a preference stored as a decimal string.
 */
package com.vallenex.android.models;

import android.content.Context;

import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class VideoSizingOption {

    /**
     * A source-only marker for ints meant to hold the VS_ID constants. It carries no allowed-value
     * list, so nothing checks the range.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoSizingId {}

    /**
     * VS_ID_UNSPECIFIED is never offered by getAvailableOptions.
     */
    public static final int VS_ID_UNSPECIFIED = 0;
    public static final int VS_ID_LETTERBOX = 1;
    public static final int VS_ID_STRETCH = 2;

    private int id;
    private String title;

    public VideoSizingOption(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public static List<VideoSizingOption> getAvailableOptions(Context context) {
        // Stretch comes first, then the letterbox id, which is shown with the pillarbox title
        // string.
        List<VideoSizingOption> options = new ArrayList<>(2);
        final VideoSizingOption stretch = new VideoSizingOption(VS_ID_STRETCH, context.getString(R.string.video_sizing_stretch));
        options.add(stretch);
        final VideoSizingOption pillarbox = new VideoSizingOption(VS_ID_LETTERBOX, context.getString(R.string.video_sizing_pillarbox));
        options.add(pillarbox);
        return options;
    }

    public static boolean isVideoSizingSupported(Context context) {
        return context.getResources().getBoolean(R.bool.setting_player_support_video_sizing);
    }

    /**
     * Returns whatever int the preference holds, which is not checked against the VS_ID constants.
     */
    public static @VideoSizingId int getSavedVideoSizingId(Context context) {
        return PreferenceSetting.VIDEO_SIZING_TYPE.getValueAsInt(context);
    }

    public static void savedVideoSizingId(Context context, @VideoSizingId int value) {
        // Concatenating with "" stores the decimal text, so 2 becomes "2", which
        // getSavedVideoSizingId reads back through getValueAsInt.
        PreferenceSetting.VIDEO_SIZING_TYPE.setValue(context, value + "");
    }
}

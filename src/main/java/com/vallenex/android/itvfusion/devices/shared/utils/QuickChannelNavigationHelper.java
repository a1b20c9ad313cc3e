/*
 * Supports a quick channel-jump list in a drawer. getAdapterForLineup reduces a lineup to the
 * first channel of each block of CHANNEL_GROUP_SIZE numbers. It wraps those channels in an adapter
 * that shows number and title in plain TextViews, or returns null when none remain.
 * newDrawerListener moves a thumb view sideways in step with the drawer's slide.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.vallenex.android.interfaces.TvChannel;

import java.util.ArrayList;
import java.util.List;

public class QuickChannelNavigationHelper {

    public static final int CHANNEL_GROUP_SIZE = 100;

    public static DrawerLayout.DrawerListener newDrawerListener(View thumb) {

        return new ThumbDragListener(thumb);
    }

    public static ArrayAdapter<TvChannel> getAdapterForLineup(Context context, TvChannel[] tvChannelsGroups) {
        List<TvChannel> tvChannels = getNavigationalChannels(tvChannelsGroups);

        // Callers get null rather than an empty adapter when the lineup is null or has no parsable
        // channel numbers.
        if (tvChannels != null && tvChannels.size() > 0) {
            return new QuickChannelNavigationAdapter(context, tvChannels);
        }

        return null;
    }

    /**
     * One entry per group of CHANNEL_GROUP_SIZE channel numbers: the first channel of the lineup
     * in that group (e.g. 1, 101, 205 for channels 1..99, 101..150, 205..230). Channels without a
     * numeric number are skipped.
     */
    private static List<TvChannel> getNavigationalChannels(TvChannel[] tvChannelsGroups) {
        final List<TvChannel> result = new ArrayList<>();
        if (tvChannelsGroups == null) {
            return result;
        }
        // Starting at -1 lets the first channel with a non-negative number open a group.
        long lastGroup = -1;
        for (TvChannel channel : tvChannelsGroups) {
            final long group;
            try {
                // Integer division puts 0..99 in group 0 and 100..199 in group 1. An entry is
                // added only when the group differs from the previous parsed channel's group, so
                // an unsorted lineup can list a group more than once.
                group = Long.parseLong(channel.getChannelNumber().trim()) / CHANNEL_GROUP_SIZE;
            } catch (NumberFormatException | NullPointerException e) {
                continue;
            }
            if (group != lastGroup) {
                result.add(channel);
                lastGroup = group;
            }
        }
        return result;
    }

    private static final TvChannel VOID = null;

    private static class QuickChannelNavigationAdapter extends ArrayAdapter<TvChannel> {

        private QuickChannelNavigationAdapter(Context context, List<TvChannel> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are TextViews created in code, so the layout resource 0 given to the super
                // constructor is never inflated.
                convertView = new TextView(getContext());
            }
            TvChannel channel = getItem(position);
            convertView.setTag(channel);
            convertView.setEnabled(channel != VOID);
            String text = channel.getChannelNumber() + " " + channel.getTitle();
            ((TextView) convertView).setText(text);
            return convertView;
        }
    }

    private static class ThumbDragListener implements DrawerLayout.DrawerListener {

        private final View thumb;

        public ThumbDragListener(View thumb) {
            this.thumb = thumb;
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // slideOffset runs from 0 (closed) to 1 (open), so the thumb follows the drawer edge.
            // For example, a 300px drawer that is half open moves the thumb 150px.
            thumb.setTranslationX(drawerView.getWidth() * slideOffset);
        }

        /**
         * Only slide progress matters for the thumb, so the remaining callbacks do nothing.
         */
        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    }
}

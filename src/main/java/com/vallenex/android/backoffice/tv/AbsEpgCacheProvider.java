/*
 * Holds what every EPG cache provider shares: the edge manager, the channel lineup and a weak
 * handle on the data manager, plus lookup helpers over them. Channels are addressed by their
 * position in the lineup. findChannel and findChannelWithId turn a channel or its id into that
 * position, and getChannel turns a position back into a channel, giving null when it is out of
 * range. setSchedule swaps a program in a list for the one with the same URI, and
 * setChannelForProgram points every program in a list at one channel.
 */
package com.vallenex.android.backoffice.tv;

import com.vallenex.android.ItvList;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.ListUtils;

import java.lang.ref.WeakReference;

/**
 * Abstract base class for any {@link EpgCacheProvider}.
 */
abstract class AbsEpgCacheProvider implements EpgCacheProvider {

    private static final String TAG = "AbsEpgCacheProvider";

    final ItvEdgeManager edgeManager;

    /** The channel lineup. */
    final TvChannel[] channelLineup;

    /** Weakly held so the provider does not keep the manager alive. */
    private final WeakReference<EpgDataManager> managerRef;

    /**
     * The lineup array is kept by reference, not copied, and every position handed to subclasses
     * indexes this same array.
     */
    AbsEpgCacheProvider(ItvEdgeManager edgeManager, EpgDataManager dataManager, TvChannel[] channelLineup) {
        this.edgeManager = edgeManager;
        this.managerRef = new WeakReference<>(dataManager);
        this.channelLineup = channelLineup;
    }

    /**
     * @return The position of the specified channel in the lineup, or -1 if it is not there.
     */
    final int findChannel(final TvChannel channel) {
        int position = -1;
        if (channel != null) {
            for (int i = 0; i < channelLineup.length; i++) {
                // Each lineup entry must be non-null because equals is called on it; if a channel
                // appears twice, the first match wins.
                if (channelLineup[i].equals(channel)) {
                    position = i;
                    break;
                }
            }
        }
        // A null channel also ends up here and is logged with the whole lineup, so callers that
        // index arrays with the result must handle -1.
        if (position == -1) {
            ItvLog.w(TAG, String.format("channel not found (channel: %s) (lineup: %s)", channel, ListUtils.toString(channelLineup)));
        }
        return position;
    }

    final int findChannelWithId(final String channelId) {
        int position = -1;
        for (int i = 0; i < channelLineup.length; i++) {
            // Unlike findChannel, a miss is not logged; a null channelId never matches, but a
            // lineup channel with a null id would throw.
            if (channelLineup[i].getChannelId().equals(channelId)) {
                position = i;
                break;
            }
        }
        return position;
    }

    final TvChannel getChannel(int index) {
        return index < 0 || index >= channelLineup.length ?
                null : channelLineup[index];
    }

    final boolean setSchedule(ItvList<TvProgram> set, TvProgram schedule) {
        boolean scheduleSet = false;

        for (int i = 0; i < set.size(); i++) {
            TvProgram target = set.get(i);
            // Programs match by URI, not by equals, and only the first match is replaced; false
            // means the list was left unchanged.
            if (target.getUri().equals(schedule.getUri())) {
                ItvLog.d(TAG, "found " + schedule.getTitle());
                set.set(i, schedule);
                scheduleSet = true;
                break;
            }
        }
        return scheduleSet;
    }

    final EpgDataManager getDataManager() {
        // Returns null once the data manager has been garbage collected, so callers must check the
        // result.
        return managerRef.get();
    }

    final void setChannelForProgram(ItvList<? extends TvProgram> programs, TvChannel channel) {
        for (TvProgram program : programs) {
            program.setChannel(channel);
        }
    }
}

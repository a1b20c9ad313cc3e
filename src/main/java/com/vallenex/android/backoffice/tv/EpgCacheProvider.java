/*
 * Declares how callers query and fill an EPG cache for a channel lineup; channels are addressed by
 * lineup position unless a TvChannel is passed. In DailyEpgCacheProvider, a start argument above
 * the year-2000 mark is a millisecond timestamp with timeSpan in seconds; anything smaller is a
 * relative program index with timeSpan counted in programs.
 */
package com.vallenex.android.backoffice.tv;

import com.vallenex.android.ItvList;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;

import java.util.List;

/**
 * Provides and caches EPG data for a channel lineup.
 */
interface EpgCacheProvider {

    boolean isEpgBeingRequestedFor(int channelPosition, long startTime, int timeSpan);

    void setEpgBeingRequestedFor(int channelPosition, long startTime, int timeSpan);

    boolean isEpgCollected(int channelPosition, long startTime, int timeSpan);

    ItvList<TvProgram> getTimeSpan(int channelPosition, long startTime, int timeSpan);

    long getNextProgramStartTime(TvChannel tvChannel);

    boolean isEndOfEpgReached(int channelPosition);

    boolean[] getEndOfEpgReachedData();

    ItvList<TvProgram>[] getCachedEpg(TvChannel[] channels);

    long getLastProgramStartTime(int channelPosition);

    ItvList<TvProgram> getChannelEpg(int channelPosition);

    List<TvProgram> getCollectedEpg(int position, long givenIndex, int epgSize);

    boolean setSchedule(TvProgram schedule);

    /**
     * Neither abstract provider implements this, so each concrete provider must supply the
     * Runnable.
     */
    Runnable getChannelBrowseRunnable(TvChannel tvChannel, long startTime,
                                                           int timeSpan, Class<? extends TvProgram> forced);

    long getNextEpgUpdateTime(long givenTime);
}

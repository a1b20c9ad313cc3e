/*
 * Presents a TV program as a wrapper around a TvProgramUnit. Most TvProgramUnit methods are
 * defaults that forward unchanged to getTvProgramUnit(). getProgramId, isEpisodic, isRepeat,
 * getOriginalAirDate and the season and series URIs are not forwarded here. None of the forwarding
 * defaults checks for null, so the implementing class must supply the unit through
 * setTvProgramUnit before any of them runs. Two defaults do more than forward: getChannelType
 * falls back to UNKNOWN without a channel, and getFutureTaskPromise asks the session's recordings
 * manager for this program's recording task.
 */
package com.vallenex.android.interfaces;

import com.vallenex.android.ItvSession;
import com.vallenex.android.constants.Task;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.utils.async.Promise;

public interface TvProgram extends
        CommonInfo,
        TvProgramUnit {

    @Override
    default boolean isCurrentlyRunning() {
        return getTvProgramUnit().isCurrentlyRunning();
    }

    @Override
    default String getChannelId() {
        return getTvProgramUnit().getChannelId();
    }

    @Override
    default TvChannel getChannel() {
        return getTvProgramUnit().getChannel();
    }

    /**
     * The channel is stored on the backing unit, not on this wrapper, so replacing the unit with
     * setTvProgramUnit also replaces the channel.
     */
    @Override
    default void setChannel(TvChannel channel) {
        getTvProgramUnit().setChannel(channel);
    }

    @Override
    default boolean isHD() {
        return getTvProgramUnit().isHD();
    }

    @Override
    default boolean isCC() {
        return getTvProgramUnit().isCC();
    }

    @Override
    default void scheduleForRecording(Task task) {
        getTvProgramUnit().scheduleForRecording(task);
    }

    @Override
    default boolean isRestartEnabled() {
        return getTvProgramUnit().isRestartEnabled();
    }

    @Override
    default boolean isRestartTrickplayEnabled() {
        return getTvProgramUnit().isRestartTrickplayEnabled();
    }

    @Override
    default boolean isCatchupTrickplayEnabled() {
        return getTvProgramUnit().isCatchupTrickplayEnabled();
    }

    @Override
    default boolean isCatchupEnabled(long currentTimeMillis) {
        return getTvProgramUnit().isCatchupEnabled(currentTimeMillis);
    }

    @Override
    default boolean isNetworkPauseLtvEnabled() {
        return getTvProgramUnit().isNetworkPauseLtvEnabled();
    }

    @Override
    default boolean isNetworkPauseLtvTrickplayEnabled() {
        return getTvProgramUnit().isNetworkPauseLtvTrickplayEnabled();
    }

    @Override
    default boolean isNdvrEnabled() {
        return getTvProgramUnit().isNdvrEnabled();
    }

    @Override
    default Task isScheduled() {
        return getTvProgramUnit().isScheduled();
    }

    @Override
    default long getExpiresDateTime() {
        return getTvProgramUnit().getExpiresDateTime();
    }

    @Override
    default String getExpiresDateTimeString() {
        return getTvProgramUnit().getExpiresDateTimeString();
    }

    @Override
    default boolean isExpired(long currentTime) {
        return getTvProgramUnit().isExpired(currentTime);
    }

    @Override
    default String getYear() {
        return getTvProgramUnit().getYear();
    }

    @Override
    default ScheduleType getScheduleType() {
        return getTvProgramUnit().getScheduleType();
    }

    /**
     * Returns UNKNOWN when the forwarded channel is null, so a program whose channel has not been
     * set still yields a type instead of a NullPointerException.
     */
    default TvChannelUnit.ChannelType getChannelType() {
        return getChannel() != null ?
                getChannel().getChannelType() :
                TvChannelUnit.ChannelType.UNKNOWN;
    }

    /**
     * A null recordings manager yields a promise rejected with a RuntimeException, never a null
     * promise, so callers handle both outcomes through the promise. The manager is fetched again
     * after the null check rather than kept in a local.
     */
    default Promise<RecordingsDataManager_v3.RecordChunk> getFutureTaskPromise() {
        if (ItvSession.getInstance().getRecordings_v3() != null) {
            return ItvSession.getInstance().getRecordings_v3().getRecordingTask(this);
        } else {
            return Promise.forError(new RuntimeException("No recordings data manager available."));
        }
    }

    /**
     * Must be called before any forwarding default runs, since those defaults dereference
     * getTvProgramUnit() directly.
     */
    void setTvProgramUnit(TvProgramUnit tvProgramUnit);

    TvProgramUnit getTvProgramUnit();

}

/*
 * Presents a recording as a wrapper around a TvRecordingUnit, adding the TvAsset and Episodic
 * contracts. Each TvRecordingUnit method is a default that forwards unchanged to
 * getTvRecordingUnit(). An implementation supplies the unit through setTvRecordingUnit and must
 * set it before any default runs, since none checks for null. logInfo is an empty hook that
 * implementations may override.
 */
package com.vallenex.android.interfaces;

import com.vallenex.android.constants.ScheduleStatus;

/**
 * Overall interface to represent different recording entities.
 */
public interface TvRecording extends
        TvAsset,
        TvRecordingUnit,
        Episodic {

    TvRecordingUnit getTvRecordingUnit();

    void setTvRecordingUnit(TvRecordingUnit recordingUnit);

    @Override
    default boolean isSeries() {
        return getTvRecordingUnit().isSeries();
    }

    @Override
    default boolean isEnabled() {
        return getTvRecordingUnit().isEnabled();
    }

    @Override
    default boolean isValid(Type type) {
        return getTvRecordingUnit().isValid(type);
    }

    @Override
    default boolean isTask() {
        return getTvRecordingUnit().isTask();
    }

    @Override
    default boolean isNetworkDVR() {
        return getTvRecordingUnit().isNetworkDVR();
    }

    @Override
    default String getId() {
        return getTvRecordingUnit().getId();
    }

    @Override
    default String getRecScheduleId() {
        return getTvRecordingUnit().getRecScheduleId();
    }

    @Override
    default String getDeviceId(){
        return getTvRecordingUnit().getDeviceId();
    }

    @Override
    default String getDeviceName() {
        return getTvRecordingUnit().getDeviceName();
    }

    @Override
    default ScheduleStatus getStatus() {
        return getTvRecordingUnit().getStatus();
    }

    /**
     * The status is stored on the backing unit, so replacing the unit with setTvRecordingUnit also
     * replaces the status seen through this wrapper.
     */
    @Override
    default void setStatus(ScheduleStatus status) {
        getTvRecordingUnit().setStatus(status);
    }

    @Override
    default String getAdditionalStatusInfo() {
        return getTvRecordingUnit().getAdditionalStatusInfo();
    }

    @Override
    default String getRecordingUri() {
        return getTvRecordingUnit().getRecordingUri();
    }

    @Override
    default String getSrsRecordTaskId() {
        return getTvRecordingUnit().getSrsRecordTaskId();
    }

    /**
     * The unit declares getSchedule deprecated, but this default still forwards to it.
     */
    @Override
    default TvProgram getSchedule() {
        return getTvRecordingUnit().getSchedule();
    }

    @Override
    default void setSchedule(TvProgram schedule) {
        getTvRecordingUnit().setSchedule(schedule);
    }

    @Override
    default long getScheduleStartDateTime() {
        return getTvRecordingUnit().getScheduleStartDateTime();
    }

    @Override
    default String getUuid() {
        return getTvRecordingUnit().getUuid();
    }

    @Override
    default String getSeriesId() {
        return getTvRecordingUnit().getSeriesId();
    }

    @Override
    default boolean isProtected() {
        return getTvRecordingUnit().isProtected();
    }

    /**
     * Protection lives on the backing unit, like status and schedule, so the setters here change
     * the unit and not the wrapper.
     */
    @Override
    default void setProtected(boolean isProtected) {
        getTvRecordingUnit().setProtected(isProtected);
    }

    @Override
    default String getPrimaryAssetId() {
        return getTvRecordingUnit().getPrimaryAssetId();
    }

    //For logging purposes
    default void logInfo(String TAG, String message) {};
}

/*
 * Declares the data of one recording as a Parcelable unit that TvRecording forwards to. It covers
 * identifiers, the device, status and extra status text, protection, series and primary asset ids,
 * and the related schedule. The string constants are namespaced keys for these fields.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

import com.vallenex.android.constants.ScheduleStatus;

@SuppressWarnings("deprecation")
public interface TvRecordingUnit extends
        TimedUnit,
        Parcelable {

    String STATUS = "TvRecordingUnit.status";
    String UUID = "TvRecordingUnit.uuid";
    String ID = "TvRecordingsUnit.id";
    String REC_SCHEDULE_ID = "TvRecordingsUnit.rec_schedule_id";
    String PROTECTED = "TvRecordingUnit.lockAsset";
    String SERIES = "TvRecordingUnit.series_info";
    String SERIES_ID = "TvRecordingUnit.series_id";
    String PRIMARY_ASSET_ID = "TvRecordingUnit.primary_asset_id";
    String ADDITIONAL_STATUS_INFO = "TvRecordingUnit.additional_status_info";
    String ENABLED_STATE = "TvRecordingUnit.enabled_state";
    String SCHEDULE_START_DATE_TIME = "TvRecordingUnit.schedule_start_date_time";
    String RECORDING_DURATION = "TvRecordingUnit.recording_duration";
    String SRS_TASK_ID = "TvRecordingUnit.srs_task_id";
    String START_DATE_TIME = "TvRecordingUnit.start_date_time";
    String DURATION = "TvRecordingUnit.duration";

    /**
     * The two kinds passed to isValid, which asks whether the recording is valid as an ASSET or as
     * a TASK.
     */
    enum Type {
        ASSET,
        TASK
    }

    boolean isSeries();

    boolean isEnabled();

    boolean isValid(TvRecordingUnit.Type type);

    boolean isTask();

    boolean isNetworkDVR();

    String getId();

    String getRecScheduleId();

    String getDeviceId();

    String getDeviceName();

    ScheduleStatus getStatus();

    void setStatus(ScheduleStatus status);

    String getAdditionalStatusInfo();

    String getRecordingUri();

    String getSrsRecordTaskId();

    /**
     * Only the getter is deprecated; setSchedule stays undeprecated and TvRecording still forwards
     * both.
     */
    @Deprecated
    TvProgram getSchedule();

    void setSchedule(TvProgram schedule);

    long getScheduleStartDateTime();

    String getUuid();

    String getSeriesId();

    boolean isProtected();

    void setProtected(boolean isProtected);

    String getPrimaryAssetId();
}

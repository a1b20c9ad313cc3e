/*
 * Models one scheduled programme from a schedule browse response. Its ids and times are read
 * through a ResponseDataMapper, whose keys ScheduleBrowseDataMapper or a subclass's mapper
 * resolves to JSON field names. Recording state, season number, programme details and excluded
 * episodes are read straight from the JSON during construction, with defaults when absent. The
 * object also travels as a Parcelable, so writeToParcel and the Parcel constructor must keep the
 * same field order. As a TimedUnit, its duration comes from its start and end times.
 */
package com.vallenex.android.remotescheduler;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.constants.ScheduleStatus;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TimedUnit;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleBrowse extends ItvCommonObject implements TimedUnit {

    // variable names taken from CommonInfo should be same in this mapper
    private static final ResponseDataMapper RESP_MAPPER = new ScheduleBrowseDataMapper();

    /**
     * Empty string, not null, when the response has no series id; the same holds for programId and
     * channelId.
     */
    private String seriesId;

    private String programId;

    private String channelId;

    /**
     * 0 when absent; with both times 0, getDuration returns 0.
     */
    private long startDateTime;

    private long endDateTime;

    private ScheduleStatus recordingStatus;

    /**
     * Set only from the first recorded asset, so it is null when there is none;
     * recordedStartDateTime then stays 0.
     */
    private String recordingTaskId;

    private long recordedStartDateTime;

    /**
     * Not written to the parcel, so it is null after unparcelling; the same holds for
     * recordParameters, which is only ever set through its setter.
     */
    private CommonInfo details;

    private RecordingsDataManager_v3.RecordParameters recordParameters;

    /**
     * -1 when the response carries no season number.
     */
    private int seasonNumber;

    /**
     * Immutable empty list by default; replaced by a fresh ArrayList only when the response has a
     * non-empty array.
     */
    private List<String> excludedEpisodes = Collections.emptyList();

    public ScheduleBrowse(ItvJSONParser<?> parser, JSONObject obj) throws JSONException {
        this(parser, obj, RESP_MAPPER);
    }

    public ScheduleBrowse(ItvJSONParser<?> parser, JSONObject obj, ResponseDataMapper respMapper) throws JSONException {
        // The mapper passed in decides which JSON fields feed each key, so subclasses can change
        // field names without changing this code.
        super(parser, obj, respMapper);

        // from TvRecordingUnit
        this.seriesId = respMapper.valueFor(parser, obj, "TvRecordingUnit.series_id", "");

        // from TvAssetUnit
        this.programId = respMapper.valueFor(parser, obj, "TvAssetUnit.metadata_id", "");

        // from TvProgramUnit
        this.channelId = respMapper.valueFor(parser, obj, "TvProgramUnit.channel_id", "");

        // in msec
        this.startDateTime = respMapper.valueFor(parser, obj, "TvProgramUnit.start_date_time", 0L);

        // in msec
        this.endDateTime = respMapper.valueFor(parser, obj, "TvProgramUnit.end_date_time", 0L);

        // Only element 0 is read; if it lacks "status", "taskId" or "recordedStartDateTime", the
        // strict getters throw JSONException.
        JSONArray recordAssets = obj.optJSONArray("recordedAssets");
        if (recordAssets != null && recordAssets.length() > 0) {
            JSONObject recordAsset = recordAssets.getJSONObject(0);

            this.recordingStatus = ScheduleStatus.parse(recordAsset.getString("status"));
            this.recordingTaskId = recordAsset.getString("taskId");

            // in msec
            this.recordedStartDateTime = recordAsset.getLong("recordedStartDateTime");
        } else {
            // Without recorded assets (absent or empty) the status is INVALID, so recordingStatus is never null
            // after JSON construction, which writeToParcel relies on via ordinal().
            this.recordingStatus = ScheduleStatus.INVALID;
        }

        this.seasonNumber = respMapper.valueFor(parser, obj, "Episodic.season_number", -1);

        // the scheduled programme's details, which schedules are asked with (details=true)
        JSONObject detailsObj = obj.optJSONObject("details");
        // Details are optional; without them getDetails stays null.
        if (detailsObj != null) {
            try {
                // Reflective parse failures are rethrown as JSONException so the constructor
                // declares one checked type.
                this.details = ItvJSONParser.parse(detailsObj, false);
            } catch (ReflectiveOperationException e) {
                throw new JSONException(e.toString());
            }
        }

        JSONArray excludedEpisodesArr = obj.optJSONArray("excludedEpisodes");
        if (excludedEpisodesArr != null && excludedEpisodesArr.length() > 0) {
            ArrayList<String> excludedEpisodes = new ArrayList<>();
            for (int i = 0; i < excludedEpisodesArr.length(); i++) {
                excludedEpisodes.add(excludedEpisodesArr.getString(i));
            }

            this.excludedEpisodes = excludedEpisodes;
        }
    }

    /**
     * Reads in exactly writeToParcel's order, after the superclass's fields; any change must be
     * made in both places.
     */
    protected ScheduleBrowse(Parcel in) {
        super(in);

        this.seriesId = in.readString();
        this.programId = in.readString();
        this.channelId = in.readString();
        this.startDateTime = in.readLong();
        this.endDateTime = in.readLong();
        // The status travels as its enum ordinal, so reordering the ScheduleStatus constants
        // changes what an in-flight parcel decodes to.
        this.recordingStatus = ScheduleStatus.values()[in.readInt()];
        this.recordingTaskId = in.readString();
        this.recordedStartDateTime = in.readLong();
        this.seasonNumber = in.readInt();
        // Comes back as a new ArrayList, even when the JSON default was the immutable empty list.
        this.excludedEpisodes = in.readArrayList(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.seriesId);
        dest.writeString(this.programId);
        dest.writeString(this.channelId);
        dest.writeLong(this.startDateTime);
        dest.writeLong(this.endDateTime);
        // ordinal() needs a non-null status; the JSON constructor always sets one.
        dest.writeInt(this.recordingStatus.ordinal());
        dest.writeString(this.recordingTaskId);
        dest.writeLong(this.recordedStartDateTime);
        dest.writeInt(this.seasonNumber);
        dest.writeList(this.excludedEpisodes);
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getProgramId() {
        return programId;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public long getStartDateTime() {
        return startDateTime;
    }

    @Override
    public long getEndDateTime() {
        return endDateTime;
    }

    public CommonInfo getDetails() {
        return details;
    }

    public void setDetails(CommonInfo details) {
        this.details = details;
    }

    public ScheduleStatus getRecordingStatus() {
        return recordingStatus;
    }

    public String getRecordingTaskId() {
        return recordingTaskId;
    }

    public long getRecordedStartDateTime() {
        return recordedStartDateTime;
    }

    /**
     * @return in seconds
     */
    @Override
    public int getDuration() {
        // Example: a start of 1,000,000 ms and an end of 1,060,000 ms give 60,000 ms, which
        // integer division turns into 60 seconds; any remainder under a second is dropped.
        long duration = getEndDateTime() - getStartDateTime();

        return (int)(duration / 1000);
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public RecordingsDataManager_v3.RecordParameters getRecordParameters() {
        return recordParameters;
    }

    public void setRecordParameters(RecordingsDataManager_v3.RecordParameters recordParameters) {
        this.recordParameters = recordParameters;
    }

    public List<String> getExcludedEpisodes() {
        return excludedEpisodes;
    }

    /**
     * Logs one verbose line per field with the caller's prefix; the title and type come from
     * inherited getters.
     */
    public void logInfo(String tag, String prefix) {
        ItvLog.v(tag, prefix + " seriesId: " + seriesId);
        ItvLog.v(tag, prefix + " programId: " + programId);
        ItvLog.v(tag, prefix + " channelId: " + channelId);
        ItvLog.v(tag, prefix + " title: " + getTitle());
        ItvLog.v(tag, prefix + " recordingStatus: " + recordingStatus);
        ItvLog.v(tag, prefix + " recordingTaskId: " + recordingTaskId);
        ItvLog.v(tag, prefix + " seasonNumber: " + seasonNumber);
        ItvLog.v(tag, prefix + " times: " + startDateTime + " - " + endDateTime);
        ItvLog.v(tag, prefix + " type: " + getType());
    }

    public static final Parcelable.Creator<ScheduleBrowse> CREATOR = new Parcelable.Creator<ScheduleBrowse>() {
        @Override
        public ScheduleBrowse createFromParcel(Parcel in) {
            return new ScheduleBrowse(in);
        }

        @Override
        public ScheduleBrowse[] newArray(int size) {
            return new ScheduleBrowse[size];
        }
    };

    /**
     * Maps each logical key read in the constructor to its JSON field name, on top of the common
     * mappings; subclasses extend it the same way.
     */
    protected static class ScheduleBrowseDataMapper extends CommonResponseDataMapper {

        @Override
        public void initResponseMap(HashMap<String, String[]> map) {
            super.initResponseMap(map);

            // from TvRecordingUnit
            map.put("TvRecordingUnit.series_id", new String[]{"seriesId"});

            // from TvAssetUnit
            map.put("TvAssetUnit.metadata_id", new String[]{"programId"});

            // from TvProgramUnit
            map.put("TvProgramUnit.channel_id", new String[]{"channelId"});

            map.put("TvProgramUnit.start_date_time", new String[]{"startDateTime"});
            map.put("TvProgramUnit.end_date_time", new String[]{"endDateTime"});

            map.put("Episodic.season_number", new String[]{"seasonNumber"});
        }
    }
}

/*
 * Represents one recorded programme, either on its own or as an episode inside a SeasonRecording,
 * on top of RecAsset's parsed data. The constructor reads the recording status, preferring
 * "recordingStatus" over "status", and a child count. The mapper supplies the field names for the
 * uri, images, episode data, times and playback resources. Until a recorded start exists, start
 * and end fall back to the scheduled start plus the duration, and details are fetched once through
 * a cached promise.
 */
package com.vallenex.android.remotescheduler;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.constants.ScheduleStatus;
import com.vallenex.android.interfaces.DetailsPromised;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.interfaces.impl.EpisodicImpl;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import java.util.HashMap;

import org.json.JSONObject;

public class SingleRecording extends RecAsset implements DetailsPromised {

    private static final ResponseDataMapper RESP_MAPPER = new SingleRecordingResponseMapper();

    /**
     * Back link set by SeasonRecording; the copy and parcel constructors do not set it, so it is
     * null there.
     */
    private SeasonRecording parentSeason;

    /**
     * 0 when absent from the JSON; also 0 after copying or unparcelling, because only the JSON
     * constructor sets it.
     */
    private int childrenCount;

    private Promise<VideoDetails> detailsPromise;

    public SingleRecording(SingleRecording other) {
        super(other);
    }

    SingleRecording(Parcel in) {
        super(in);
    }

    public SingleRecording(ItvJSONParser<?> parser, JSONObject obj) throws InstantiationException {
        this(parser, obj, ItvObjectType.SINGLE_RECORDING, RESP_MAPPER);
    }

    public SingleRecording(ItvJSONParser<?> parser, JSONObject obj, ItvObjectType type, ResponseDataMapper respMapper) throws InstantiationException {
        super(parser, obj, type, respMapper);

        // optString returns an empty string for a missing key, which is what the fallback checks
        // for.
        String status = obj.optString("recordingStatus");
        if (TextUtils.isEmpty(status)) {
            status = obj.optString("status");
        }

        childrenCount = obj.optInt("childrenCount", 0);
        // An empty or absent status leaves the status as super set it.
        if (!TextUtils.isEmpty(status)) {
            setStatus(ScheduleStatus.parse(status));
        }
    }

    public static final Parcelable.Creator<SingleRecording> CREATOR = new Parcelable.Creator<SingleRecording>() {
        @Override
        public SingleRecording createFromParcel(Parcel in) {
            return new SingleRecording(in);
        }

        @Override
        public SingleRecording[] newArray(int size) {
            return new SingleRecording[size];
        }
    };

    public void setParentSeason(SeasonRecording parentSeason) {
        this.parentSeason = parentSeason;
        // Assumes the episodic unit is an EpisodicImpl; the season's number replaces any number
        // parsed for the episode.
        if (parentSeason != null) {
            ((EpisodicImpl)getEpisodicUnit()).setSeasonNumber(parentSeason.getSeasonNumber());
        }
    }

    public SeasonRecording getParentSeason() {
        return parentSeason;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    @Override
    public String getUri() {
        // Reads and writes the uri directly on mCommonInfo.
        return mCommonInfo.getUri();
    }

    @Override
    public void setUri(String uri) {
        mCommonInfo.setUri(uri);
    }

    @Override
    public ItvObjectType getType() {
        // Reports the parentally restricted unit's type instead of a type of its own.
        return getParentallyRestrictedUnit().getType();
    }

    @Override
    public long getStartDateTime() {
        // A recorded start above 0 wins; otherwise the schedule start is used.
        return super.getStartDateTime() > 0 ? super.getStartDateTime() : getScheduleStartDateTime();
    }

    @Override
    public long getProgramStartTime() {
        return getStartDateTime();
    }

    @Override
    public long getEndDateTime() {
        // Before recording begins, the end is derived: a schedule start of 1,000,000 ms and a
        // duration of 1,800 give 1,000,000 + 1,800 × 1000 = 2,800,000; the 1000L keeps the product
        // in long arithmetic.
        return super.getStartDateTime() > 0 ? super.getEndDateTime() : (getScheduleStartDateTime() + getDuration() * 1000L);
    }

    @Override
    public Promise<VideoDetails> getDetailsPromise(ManagerHolder managers) {
        // Created on the first call and cached, so later calls return the same promise even when
        // given different managers.
        if (detailsPromise == null) {
            detailsPromise = managers.edge.createPresentDetailsPromise(this);
        }

        return detailsPromise;
    }

    @Override
    public void logInfo(String tag, String prefix) {
        super.logInfo(tag, prefix);
        ItvLog.v(tag, prefix + " parent season: " + getParentSeason() + " | " + (getParentSeason() != null ? getParentSeason().getRecordings().size() : "na"));
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        // Equal objects must also share the same end time; the lazily created promise is not compared.
        return obj instanceof SingleRecording
            && ((SingleRecording)obj).getEndDateTime() == getEndDateTime();
    }

    /**
     * Adds recording, episode and playback field names to the asset mappings;
     * SeasonRecordingResponseMapper builds on it.
     */
    protected static class SingleRecordingResponseMapper extends RecAssetResponseMapper {

        @Override
        public void initResponseMap(HashMap<String, String[]> map) {
            super.initResponseMap(map);

            map.put("TvRecordingUnit.status", new String[]{"recordingStatus"});

            // from CommonInfoUnit
            map.put("CommonInfoUnit.uri", new String[]{"uri"});
            map.put("CommonInfoUnit.images", new String[]{"images", "image"});

            // from Episodic
            map.put("Episodic.episode_title", new String[]{"episodeTitle"});
            map.put("Episodic.episode_number", new String[]{"episodeNumber"});
            map.put("Episodic.season_number", new String[]{"seasonNumber"});

            // from TvRecordingUnit
            map.put("TvRecordingUnit.start_date_time", new String[]{"recordedStartDateTime"});
            // Both this key and TvProgramUnit.start_date_time read the same "startTime" field.
            map.put("TvRecordingUnit.schedule_start_date_time", new String[]{"startTime"});
            map.put("TvRecordingUnit.srs_task_id", new String[]{"taskId"});
            map.put("TvRecordingUnit.lockAsset", new String[]{"lockAsset"});
            map.put("TvRecordingUnit.primary_asset_id", new String[]{"primaryAssetId"});

            // from PlayableResource
            map.put("PlayableResource.resource_encryption", new String[]{"encryption"});
            // A null transformation is set for the resource fields, as for the raw start times
            // below.
            setTransformation("PlayableResource.resource_encryption", null);
            map.put("PlayableResource.resource_protocol", new String[]{"protocol"});
            setTransformation("PlayableResource.resource_protocol", null);
            map.put("PlayableResource.resource_analytics_sub_object_id", new String[]{"resourceId"});

            // from TvProgram
            map.put("TvProgramUnit.duration", new String[]{"duration"});
            map.put("TvProgramUnit.start_date_time", new String[]{"startTime"});

            setTransformation("TvRecordingUnit.start_date_time", null); // keep raw
            setTransformation("TvRecordingUnit.schedule_start_date_time", null); // keep raw
        }
    }
}

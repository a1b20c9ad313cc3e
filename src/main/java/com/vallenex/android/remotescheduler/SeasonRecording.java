/*
 * Groups the single recordings of one season under a parent that is itself a SingleRecording.
 * Construction and unparcelling both end by pointing every child back at this season, which also
 * copies the season number into each child's episodic data. Callers can pick a suggested episode
 * by index. updateRecordingsList swaps in a refreshed child at the same list position.
 */
package com.vallenex.android.remotescheduler;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvList;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.impl.TvRecordingImpl;
import com.vallenex.android.utils.ItvLog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeasonRecording extends SingleRecording {

    private static final String TAG = "SeasonRecording";

    /**
     * Mapper key for the episode array; SeasonRecordingDetails repeats the same text,
     * "SeasonRecording.recordings".
     */
    private static String RECORDINGS = TAG + ".recordings";

    private static final ResponseDataMapper RESP_MAPPER = new SeasonRecordingResponseMapper();

    /**
     * Neither parsed nor parcelled; it starts at 0 and is clamped when read by
     * getSuggestedEpisode.
     */
    private int mSuggestedEpisodeIdx;
    private List<SingleRecording> recordings;

    public SeasonRecording(ItvJSONParser<?> parser, JSONObject obj) throws InstantiationException {
        this(parser, obj, RESP_MAPPER);
    }

    public SeasonRecording(ItvJSONParser<?> parser, JSONObject obj, ResponseDataMapper respMapper) throws InstantiationException {
        super(parser, obj, ItvObjectType.SEASON_RECORDING, respMapper);

        // The mapper's default array is used when the response has no episodes field.
        JSONArray recordingsArr = respMapper.valueFor(parser, obj, RECORDINGS, ResponseDataMapper.DEFAULT_JSON_ARRAY);

        recordings = new ItvList<SingleRecording>().parseFromJSONArray(recordingsArr, SingleRecording.class);
        
        // Runs after super so that getSeasonNumber is already set when it is copied into each
        // child.
        setParentSeasonToChildren();
    }

    SeasonRecording(Parcel in) {
        super(in);

        recordings = in.createTypedArrayList(SingleRecording.CREATOR);
        // SingleRecording's parcel constructor does not restore the parent link, so it is rebuilt
        // here.
        setParentSeasonToChildren();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeTypedList(recordings);
    }

    public static final Parcelable.Creator<SeasonRecording> CREATOR = new Parcelable.Creator<SeasonRecording>() {
        @Override
        public SeasonRecording createFromParcel(Parcel in) {
            return new SeasonRecording(in);
        }

        @Override
        public SeasonRecording[] newArray(int size) {
            return new SeasonRecording[size];
        }
    };

    public List<SingleRecording> getRecordings() {
        return recordings;
    }

    /**
     * Assumes the recording unit is a TvRecordingImpl; any other implementation fails the cast.
     */
    public void setSeriesId(String seriesId) {
        ((TvRecordingImpl)mTvRecording).setSeriesId(seriesId);
    }

    public void setSuggestedEpisodeIdx(int index) {
        mSuggestedEpisodeIdx = index;
    }

    public int getSuggestedEpisodeIdx() {
        return mSuggestedEpisodeIdx;
    }

    public SingleRecording getSuggestedEpisode() {
        // Clamps the index into the list: with 3 episodes, index 5 gives 2 and -1 gives 0; with no
        // episodes the clamp still yields 0, and get throws IndexOutOfBoundsException.
        return recordings.get(Math.max(0, Math.min(recordings.size() - 1, mSuggestedEpisodeIdx)));
    }

    @Override
    public void setCommonInfo(CommonInfoUnit commonInfo) {
        super.setCommonInfo(commonInfo);
        // The images are passed back through setImages after the common info is replaced.
        setImages(getImages()); //recollect data
    }

    private void setParentSeasonToChildren() {
        for (SingleRecording recording: recordings) {
            recording.setParentSeason(this);
        }
    }

    /**
     * Replaces the first entry with the same id in place: for [A, B, C] and a new B', B is removed
     * at index 1 and B' inserted at 1, giving [A, B', C]; no match leaves the list unchanged.
     */
    public void updateRecordingsList(SingleRecording newSR) {
        for (int i = 0; i < recordings.size(); i++) {
            SingleRecording sr = recordings.get(i);
            if (sr.getId().equals(newSR.getId())) {
                recordings.remove(sr);
                recordings.add(Math.min(i, recordings.size()), newSR);
                break;
            }
        }
    }

    @Override
    public void logInfo(String tag, String prefix) {
        ItvLog.v(tag, prefix + " mSuggestedEpisodeIdx: " + mSuggestedEpisodeIdx);
        super.logInfo(tag, prefix);
        ItvLog.v(tag, prefix + " single recordings count: " + recordings.size());

        for (SingleRecording sr: recordings) {
            sr.logInfo(tag, prefix + " => single rec: ");
        }
    }

    protected static class SeasonRecordingResponseMapper extends SingleRecordingResponseMapper {

        @Override
        public void initResponseMap(HashMap<String, String[]> map) {
            super.initResponseMap(map);

            map.put(RECORDINGS, new String[]{"recordings"});
            map.put("Episodic.season_number", new String[]{"number"});
            map.put("CommonInfoUnit.content_id", new String[]{"contentId"});
            map.put("Episodic.season_id", new String[]{"seasonId"});
        }
    }
}

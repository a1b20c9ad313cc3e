/*
 * Season recording for a details response, where the season number sits in a "seasonNumber" field
 * instead of "number". Everything else is inherited, including unparcelling through
 * SeasonRecording.
 */
package com.vallenex.android.remotescheduler;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.ResponseDataMapper;

import java.util.HashMap;

import org.json.JSONObject;

public class SeasonRecordingDetails extends SeasonRecording {
    /**
     * Same text as SeasonRecording's key, so both mappers resolve one logical key.
     */
    private static String RECORDINGS = "SeasonRecording.recordings";
    private static final ResponseDataMapper RESP_MAPPER = new SeasonRecordingDetailsResponseMapper();

    public SeasonRecordingDetails(ItvJSONParser<?> parser, JSONObject obj) throws InstantiationException {
        super(parser, obj, RESP_MAPPER);
    }

    /**
     * Reads exactly what SeasonRecording wrote; this class adds no parcelled state.
     */
    SeasonRecordingDetails(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SeasonRecordingDetails> CREATOR = new Parcelable.Creator<SeasonRecordingDetails>() {
        @Override
        public SeasonRecordingDetails createFromParcel(Parcel in) {
            return new SeasonRecordingDetails(in);
        }

        @Override
        public SeasonRecordingDetails[] newArray(int size) {
            return new SeasonRecordingDetails[size];
        }
    };

    protected static class SeasonRecordingDetailsResponseMapper extends SeasonRecordingResponseMapper {

        @Override
        public void initResponseMap(HashMap<String, String[]> map) {
            super.initResponseMap(map);

            map.put(RECORDINGS, new String[]{"recordings"});
            // Overrides the parent mapper's "number" entry, because this put runs after
            // super.initResponseMap.
            map.put("Episodic.season_number", new String[]{"seasonNumber"});
        }
    }
}

/*
 * Extends the schedule with a recording task from a response's "recordingTasks" array and the raw
 * JSON the task came from. The JSON constructors build only the inherited schedule, using a
 * mapping that reads the content id from "id". The raw JSON and the task come in through the
 * setters. A parcel carries just the JSON text, and unparcelling rebuilds the task with
 * parseRecordingTask, so a task set without its JSON is dropped.
 */
package com.vallenex.android.remotescheduler;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.ResponseDataMapper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RsSchedule extends ScheduleBrowse {

    /**
     * Shared by the two-argument constructor; adds the "id" content-id mapping to the schedule
     * mappings.
     */
    private static final ResponseDataMapper RESP_MAPPER = new RsScheduleDataMapper();

    /**
     * Parsed from the raw JSON on unparcelling; otherwise it is only set through setRsTask.
     */
    private RecordingsDataManager_v3.RecordChunk rsTask;

    /**
     * Raw response object; the only part of this class's state that is written to a parcel.
     */
    private JSONObject jsonObject;

    public RsSchedule(ItvJSONParser<?> parser, JSONObject obj) throws JSONException {
        super(parser, obj, RESP_MAPPER);
    }

    public RsSchedule(ItvJSONParser<?> parser, JSONObject obj, ResponseDataMapper respMapper) throws JSONException {
        super(parser, obj, respMapper);
    }

    /**
     * The raw JSON travels as its text; the recording task is parsed from it again, as after the
     * fetch.
     */
    protected RsSchedule(Parcel in) {
        super(in);

        // Read right after the superclass fields, matching writeToParcel's order; null means no
        // JSON was set.
        String json = in.readString();
        if (json != null) {
            try {
                this.jsonObject = new JSONObject(json);
                this.rsTask = parseRecordingTask(jsonObject);
            } catch (JSONException e) {
                // A malformed stored string surfaces as a parcel error rather than as a checked
                // exception.
                throw new BadParcelableException(e);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(jsonObject != null ? jsonObject.toString() : null);
    }

    public RecordingsDataManager_v3.RecordChunk getRsTask() {
        return rsTask;
    }

    public void setRsTask(RecordingsDataManager_v3.RecordChunk rsTask) {
        this.rsTask = rsTask;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Returns null when "recordingTasks" is absent or empty; only element 0 is parsed.
     */
    public static RecordingsDataManager_v3.RecordChunk parseRecordingTask(JSONObject obj) throws JSONException {
        if (obj.has("recordingTasks")) {
            JSONArray ja = obj.getJSONArray("recordingTasks");
            if (ja.length() == 0) {
                return null;
            }

            try {
                return ItvJSONParser.parse(RecordingsDataManager_v3.RecordChunk.class, ja.getJSONObject(0));
            } catch (Exception e) {
                // Any non-JSON failure from the reflective parse becomes a JSONException carrying
                // the original's text; a non-array "recordingTasks" already throws from
                // getJSONArray.
                if (e instanceof JSONException) {
                    throw (JSONException)e;
                } else {
                    throw new JSONException("Unable to parse record chunk: " + e);
                }
            }
        }

        return null;
    }

    public static final Parcelable.Creator<RsSchedule> CREATOR = new Parcelable.Creator<RsSchedule>() {
        @Override
        public RsSchedule createFromParcel(Parcel in) {
            return new RsSchedule(in);
        }

        @Override
        public RsSchedule[] newArray(int size) {
            return new RsSchedule[size];
        }
    };

    protected static class RsScheduleDataMapper extends ScheduleBrowse.ScheduleBrowseDataMapper {

        @Override
        public void initResponseMap(HashMap<String, String[]> map) {
            super.initResponseMap(map);

            map.put("CommonInfoUnit.content_id", new String[]{"id"});
        }
    }
}

/*
 * Describes which alternative sources an item can come from and which main source to play. It can
 * copy another MultipleAvailableSourcesUnit, read a response through a ResponseDataMapper, or be
 * restored from a Parcel. The JSON constructor first turns the configured sources array into
 * Source enum values. It then builds a MainSourceImpl from either the primary-source keys or the
 * main-source keys, depending on whether the response has a "primarySource" field. Catchup
 * availability also reads the current ItvSession, so it reflects the session's state at parse
 * time.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.MultipleAvailableSources;
import com.vallenex.android.interfaces.MultipleAvailableSources.MainSource;
import com.vallenex.android.interfaces.MultipleAvailableSources.Source;
import com.vallenex.android.interfaces.MultipleAvailableSourcesUnit;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser and data holder for multi-source data
 */
public class MultipleAvailableSourcesImpl implements MultipleAvailableSourcesUnit, Parcelable {

    private static final String TAG = "MultipleAvailableSourcesImpl";

    private final MultipleAvailableSources.MainSource mMainSource;
    private MultipleAvailableSources.Source[] mAvailableSources;

    /**
     * Keeps the array returned by mas.getAvailableSources() as it is, without making its own copy
     * here.
     */
    public MultipleAvailableSourcesImpl(MultipleAvailableSourcesUnit mas) {
        mAvailableSources = mas.getAvailableSources();
        mMainSource = mas.getMainSource();
    }

    public MultipleAvailableSourcesImpl(ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject responseData) {

        // Reads the source list through the mapper's configured key path, with the shared
        // DEFAULT_JSON_ARRAY constant as the fallback value.
        JSONArray availableSourcesJSONArray = responseDataMapper.valueFor(jsonParser, responseData, "MultipleAvailableSourcesUnit.sources",
                ResponseDataMapper.DEFAULT_JSON_ARRAY);
        int availableSourcesJSONLength = availableSourcesJSONArray.length();

        mAvailableSources = new MultipleAvailableSources.Source[availableSourcesJSONLength];
        // This is an identity check against the fallback constant: entries are parsed only when
        // the mapper returned a different array object.
        if (availableSourcesJSONArray != ResponseDataMapper.DEFAULT_JSON_ARRAY) {
            // Starts every slot as Source.UNKNOWN. Entries that are not objects, have no type or
            // have an unrecognised type stay UNKNOWN at their own index, so positions keep
            // matching the JSON array.
            Arrays.fill(mAvailableSources, Source.UNKNOWN);

            for (int i = 0; i < availableSourcesJSONLength; i++) {
                JSONObject availableSourceJSONObject = availableSourcesJSONArray.optJSONObject(i);
                if (availableSourceJSONObject == null) {
                    continue;
                }

                // Passing null as the fallback lets a missing "type" field be told apart from an
                // empty string.
                String type = availableSourceJSONObject.optString("type", null);
                if (type != null) {
                    try {
                        // Enum valueOf needs the exact constant name, so a name that differs only
                        // in letter case does not match and is logged in the catch below.
                        mAvailableSources[i] = Source.valueOf(type);
                    } catch (IllegalArgumentException e) {
                        ItvLog.w(getClass().getSimpleName(),
                                "unknown source type " + type);
                    }
                } else {
                    ItvLog.w(getClass().getSimpleName(),
                            "missing source type");
                }
            }
        }

        String channelId;
        long startDateTime;
        int duration;
        String primarySourceContentId = null;
        List<PlayableResource> primarySourceResources;
        boolean primarySourceCatchupAvailable;
        long primarySourceExpiresAt;

        // Picks between the two key sets by the raw presence of "primarySource" in the response,
        // not through the mapper.
        if (responseData.has("primarySource")) {
            // playing primary source data
            channelId = responseDataMapper.valueFor(jsonParser, responseData, "MultipleAvailableSourcesUnit.primary_source_channel_id", "");
            startDateTime = responseDataMapper.valueFor(jsonParser, responseData, "MultipleAvailableSourcesUnit.primary_source_start_time", 0L);
            duration = responseDataMapper.valueFor(jsonParser, responseData, "MultipleAvailableSourcesUnit.primary_source_duration", 0);
            // Only this branch sets a content id; in the other branch it stays null.
            primarySourceContentId = responseDataMapper.valueFor(jsonParser, responseData, "MultipleAvailableSourcesUnit.primary_source_content_id", "");
            // get resources
            JSONArray primarySourceAvailableResources = responseDataMapper.valueFor(jsonParser, responseData, "PlayableUnit.multiple_playback_resources",
                    ResponseDataMapper.DEFAULT_JSON_ARRAY);
            primarySourceResources = new ArrayList<>();
            // Each resource object becomes a PlayableResourceImpl. An entry that throws
            // JSONException or IllegalArgumentException is skipped, so the list can be shorter
            // than the JSON array.
            for (int j = 0; j < primarySourceAvailableResources.length(); j++) {
                try {
                    primarySourceResources.add(new PlayableResourceImpl(responseDataMapper, jsonParser, primarySourceAvailableResources.getJSONObject(j)));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e){
                    ItvLog.w(TAG, "unknown playable type " + e.toString());
                }
            }
            // catchup
            SessionDataManager sessionDataManager = ItvSession.getInstance().getSessionData();
            // -1 marks an absent expiry and stops the expiry time from being computed below.
            long primarySourceCatchupExpiryTimeSeconds = responseDataMapper.valueFor(jsonParser, responseData, "MultipleAvailableSourcesUnit.primary_source_expires_date_time", -1L);
            boolean primarySourceCatchupEnabled = responseDataMapper.valueFor(jsonParser, responseData, "MultipleAvailableSourcesUnit.primary_source_catchup_enabled", false);
            // Catchup counts only when the session offers catchup TV and the item itself enables
            // it.
            primarySourceCatchupAvailable = sessionDataManager.hasCatchupTV() && primarySourceCatchupEnabled;
            // Adds the expiry seconds, turned into milliseconds, to the start time. For example,
            // start 1,000,000 and expiry 3600 give 1,000,000 + 3,600,000 = 4,600,000. Without
            // catchup, or with expiry -1, the result is 0.
            primarySourceExpiresAt = primarySourceCatchupAvailable && primarySourceCatchupExpiryTimeSeconds != -1L ? (startDateTime + primarySourceCatchupExpiryTimeSeconds * 1000L) : 0L;

        } else {
            // Without a primary source, only channel, start and duration are read; resources stay
            // empty, catchup is off and expiry is 0.
            channelId = responseDataMapper.valueFor(jsonParser, responseData, "MultipleAvailableSourcesUnit.main_source_channel_id", "");
            startDateTime = responseDataMapper.valueFor(jsonParser, responseData, "MultipleAvailableSourcesUnit.main_source_start_time", 0L);
            duration = responseDataMapper.valueFor(jsonParser, responseData, "MultipleAvailableSourcesUnit.main_source_duration", 0);
            primarySourceResources = new ArrayList<>();
            primarySourceCatchupAvailable = false;
            primarySourceExpiresAt = 0L;
        }

        mMainSource = new MainSourceImpl(channelId, startDateTime, duration, primarySourceContentId, primarySourceResources, primarySourceCatchupAvailable, primarySourceExpiresAt);
    }

    @Override
    public Source[] getAvailableSources() {
        return mAvailableSources;
    }

    @Override
    public MultipleAvailableSources.MainSource getMainSource() {
        return mMainSource;
    }

    // region Parcelable -----------------------------------------------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Length -1 stands for a null array, so the parcel constructor can restore null rather
        // than an empty array.
        if (mAvailableSources != null) {
            dest.writeInt(mAvailableSources.length);
            for (Source mAvailableSource : mAvailableSources) {
                // Each source is stored as its enum ordinal, so the writer and the reader must
                // share the same Source constant order.
                dest.writeInt(mAvailableSource.ordinal());
            }
        } else {
            dest.writeInt(-1);
        }
        dest.writeParcelable(mMainSource, flags);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote: the length, that many ordinals, then
     * the main source.
     */
    private MultipleAvailableSourcesImpl(Parcel in) {
        int availableSourcesLength = in.readInt();
        if (availableSourcesLength >= 0) {
            mAvailableSources = new Source[availableSourcesLength];
            for (int i = 0; i < availableSourcesLength; i++) {
                // Maps each ordinal back through Source.values(); an ordinal outside the enum's
                // range throws ArrayIndexOutOfBoundsException.
                mAvailableSources[i] = Source.values()[in.readInt()];
            }
        } else {
            mAvailableSources = null;
        }
        mMainSource = in.readParcelable(MainSource.class.getClassLoader());
    }

    public static final Creator<MultipleAvailableSourcesImpl> CREATOR = new Creator<MultipleAvailableSourcesImpl>() {
        @Override
        public MultipleAvailableSourcesImpl createFromParcel(Parcel in) {
            return new MultipleAvailableSourcesImpl(in);
        }

        @Override
        public MultipleAvailableSourcesImpl[] newArray(int size) {
            return new MultipleAvailableSourcesImpl[size];
        }
    };

    // endregion ------------------------------------------------------------------------------------------------------------------------------
}

/*
 * Groups programmes by source type in an EnumMap keyed by Source. It is built either from another
 * MultipleSourcesUnit or by parsing a response's sources array, where each typed entry's "content"
 * array becomes ItvSourcedProgramObject items. setCommonSourcesFields later stamps a shared title,
 * images and the owning source onto every stored programme. getSources returns the programmes of
 * one or more sources as a single array. The map goes to and from a Parcel as pairs of ordinal and
 * typed array.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvList;
import com.vallenex.android.backoffice.tv.ItvSourcedProgramObject;
import com.vallenex.android.interfaces.MultipleAvailableSources;
import com.vallenex.android.interfaces.MultipleAvailableSources.Source;
import com.vallenex.android.interfaces.MultipleSourcesUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.utils.ItvLog;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON parser and data holder for aggregated multi-source data.
 */
public class MultipleSourcesImpl implements MultipleSourcesUnit, Parcelable {

    /**
     * EnumMap keeps its keys in Source declaration order, so iteration, and with it the parcel
     * layout, follows that order. A source with no parsed entry has no key.
     */
    private final EnumMap<MultipleAvailableSources.Source, ItvSourcedProgramObject[]> mSources =
            new EnumMap<>(MultipleAvailableSources.Source.class);

    public MultipleSourcesImpl(MultipleSourcesUnit msu) {
        // Puts in one entry for each Source constant, whatever getSources returns for it, so the
        // copy has a key for every source.
        for (MultipleAvailableSources.Source source : MultipleAvailableSources.Source.values()) {
            mSources.put(source, msu.getSources(source));
        }
    }

    public MultipleSourcesImpl(ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject responseData) {

        JSONArray allSourcesJSONArray =
                responseDataMapper.valueFor(jsonParser, responseData, "MultipleSourcesUnit.sources",
                        ResponseDataMapper.DEFAULT_JSON_ARRAY);

        // This is an identity check: entries are parsed only when the mapper returned an array
        // other than the shared default constant.
        if (allSourcesJSONArray != ResponseDataMapper.DEFAULT_JSON_ARRAY) {
            int allSourcesJSONLength = allSourcesJSONArray.length();

            Source source;
            for (int i = 0; i < allSourcesJSONLength; i++) {
                JSONObject sourceJSONObject = allSourcesJSONArray.optJSONObject(i);
                if (sourceJSONObject == null) {
                    continue;
                }

                String type = sourceJSONObject.optString("type", null);
                if (type != null) {
                    try {
                        // An unknown type name makes valueOf throw IllegalArgumentException, which
                        // skips this entry. The same catch also receives any
                        // IllegalArgumentException raised while parsing the entry's content.
                        source = Source.valueOf(type);

                        // Parse the content.
                        JSONArray programmesJSONArray =
                                jsonParser.getJSONArray(sourceJSONObject, "content");
                        // If two entries share a type, the later entry's programmes replace the
                        // earlier one's in the map.
                        ItvList<ItvSourcedProgramObject> sourcedProgrammes =
                                new ItvList<ItvSourcedProgramObject>().
                                        parseFromJSONArray(programmesJSONArray, ItvSourcedProgramObject.class);

                        // Get the programmes array.
                        ItvSourcedProgramObject[] sourcedProgrammesArray =
                                sourcedProgrammes.toCastArray(ItvSourcedProgramObject.class);

                        // Register parsed content in the main data structure.
                        mSources.put(source, sourcedProgrammesArray);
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
    }

    @Override
    public void setCommonSourcesFields(String title, List<ItvCommonObject.Image> images) {

        ItvSourcedProgramObject[] sourcedProgrammes;
        // Loops over the Source constants, so each programme is tagged with the key it is stored
        // under.
        for (MultipleAvailableSources.Source source : MultipleAvailableSources.Source.values()) {
            sourcedProgrammes = mSources.get(source);
            if (sourcedProgrammes != null) {
                // Sets the fields on the stored objects themselves rather than on copies.
                for (ItvSourcedProgramObject spo : sourcedProgrammes) {
                    spo.setTitle(title);
                    spo.setImages(images);
                    spo.setSource(source);
                }
            }
        }
    }

    @Override
    public ItvSourcedProgramObject[] getSources(MultipleAvailableSources.Source... sources) {
        ItvList<ItvSourcedProgramObject> sourcesList = new ItvList<>();
        ItvSourcedProgramObject[] sourcedProgrammes;
        // A null varargs array gives an empty result rather than an exception.
        if (sources != null) {
            for (MultipleAvailableSources.Source source : sources) {
                sourcedProgrammes = mSources.get(source);
                if (sourcedProgrammes != null) {
                    // Programmes are added in the order the sources are passed. A source passed
                    // twice adds its programmes twice, and a source with no array adds nothing.
                    sourcesList.addAll(Arrays.asList(sourcedProgrammes));
                }
            }
        }
        return sourcesList.toCastArray(ItvSourcedProgramObject.class);
    }

    // region Parcelable -----------------------------------------------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the entry count, then for each key its ordinal followed by its programme array.
        Set<Source> sources = mSources.keySet();
        dest.writeInt(sources.size());

        for (Source source : sources) {
            ItvSourcedProgramObject[] sourcedProgrammes = mSources.get(source);
            dest.writeInt(source.ordinal());
            // Parcel.writeTypedArray records a null array as null, so sources stored with null
            // survive the round trip.
            dest.writeTypedArray(sourcedProgrammes, 0);
        }
    }

    private MultipleSourcesImpl(Parcel in) {
        int allSourcesSize = in.readInt();
        for (int i = 0; i < allSourcesSize; i++) {
            // Ordinals are turned back into sources through Source.values(), so both sides need
            // the same enum order.
            mSources.put(Source.values()[in.readInt()], in.createTypedArray(ItvSourcedProgramObject.CREATOR));
        }
    }

    public static final Creator<MultipleSourcesImpl> CREATOR = new Creator<MultipleSourcesImpl>() {
        @Override
        public MultipleSourcesImpl createFromParcel(Parcel in) {
            return new MultipleSourcesImpl(in);
        }

        @Override
        public MultipleSourcesImpl[] newArray(int size) {
            return new MultipleSourcesImpl[size];
        }
    };

    // endregion ------------------------------------------------------------------------------------------------------------------------------
}

/*
 * Keeps a season's episodes in a fixed array that is built once, either from a JSON object or from
 * a parcel. For JSON, the mapper reads the episodes field and the list parser turns each element
 * into an episode object. For a parcel, the episodes are read back as a parcelable array.
 * writeToParcel writes the same array back, and indexOfEpisode scans it in order.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvList;
import com.vallenex.android.backoffice.tv.ItvTvEpisodeItemObject;
import com.vallenex.android.interfaces.EpisodeItem;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvSeasonUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Episode list of a TV season, in the order the server sends it. Episodes that fail to parse are
 * left out.
 */
public class TvSeasonImpl implements TvSeasonUnit, Parcelable {

    private final EpisodeItem[] mEpisodes;

    public TvSeasonImpl(ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject jsonObject) {
        // A missing episodes field gives an empty JSONArray, so the list, and then the array
        // below, come out empty rather than null.
        JSONArray episodes = responseDataMapper.valueFor(jsonParser, jsonObject, EPISODES, new JSONArray());
        ItvList<EpisodeItem> list = new ItvList<EpisodeItem>().parseFromJSONArray(episodes, ItvTvEpisodeItemObject.class);
        // Given a zero-length array, toArray allocates a new array of exactly the list's size.
        mEpisodes = list.toArray(new EpisodeItem[0]);
    }

    protected TvSeasonImpl(Parcel in) {
        // The episode class's loader is needed to rebuild the elements. A null array, meaning
        // nothing was written, becomes a season with no episodes.
        Parcelable[] episodes = in.readParcelableArray(ItvTvEpisodeItemObject.class.getClassLoader());
        mEpisodes = new EpisodeItem[episodes == null ? 0 : episodes.length];
        for (int i = 0; i < mEpisodes.length; i++) {
            // The cast holds because writeToParcel writes only the elements of mEpisodes, which
            // are all EpisodeItem.
            mEpisodes[i] = (EpisodeItem) episodes[i];
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcelable[] episodes = new Parcelable[mEpisodes.length];
        for (int i = 0; i < mEpisodes.length; i++) {
            // Each episode must also be Parcelable; one that is not throws ClassCastException
            // here.
            episodes[i] = (Parcelable) mEpisodes[i];
        }
        dest.writeParcelableArray(episodes, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TvSeasonImpl> CREATOR = new Creator<TvSeasonImpl>() {
        @Override
        public TvSeasonImpl createFromParcel(Parcel in) {
            return new TvSeasonImpl(in);
        }

        @Override
        public TvSeasonImpl[] newArray(int size) {
            return new TvSeasonImpl[size];
        }
    };

    @Override
    public EpisodeItem[] getEpisodes() {
        // The internal array itself is returned, so a caller that writes into it changes this
        // season.
        return mEpisodes;
    }

    /**
     * -1 when no episode carries that number.
     */
    @Override
    public int indexOfEpisode(final int episodeNumber) {
        // Linear scan from the front, so with duplicate numbers the lowest index wins; for
        // example, numbers [1, 2, 2] and a request for 2 give 1.
        for (int i = 0; i < mEpisodes.length; i++) {
            if (mEpisodes[i].getNumber() == episodeNumber) {
                return i;
            }
        }
        return -1;
    }
}

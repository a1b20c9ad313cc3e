/*
 * Holds the episode metadata of an item: title, episode and season numbers, and series and season
 * ids. Values come from a ResponseDataMapper, another EpisodicUnit, or a Parcel. A localised
 * "season/episode" label is built on first request through DetailedInfoProvider and then cached.
 * The copy and parcel paths carry only the title, the two numbers and the cached label, so the
 * series and season ids are null after either.
 */
package com.vallenex.android.interfaces.impl;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.EpisodicUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.utils.DetailedInfoProvider;

import org.json.JSONObject;

public class EpisodicImpl implements EpisodicUnit, Parcelable {

    private String mEpisodeTitle;
    private final int mEpisodeNumber;
    private int mSeasonNumber;
    private String mSeriesId;
    private String mSeasonId;

    /**
     * Cached label. It stays null until getSeasonEpisodeString first runs, or until a parcel
     * supplies one.
     */
    private String mSeasonEpisodeString = null;
    
    public EpisodicImpl() {
        mEpisodeTitle = "";
        mEpisodeNumber = 0;
        // A season of -1 is also the parsing default when the season key is absent. The episode
        // number defaults to 0 in both places.
        mSeasonNumber = -1;
    }

    protected EpisodicImpl(Parcel in) {
        mEpisodeTitle = in.readString();
        mEpisodeNumber = in.readInt();
        mSeasonNumber = in.readInt();
        mSeasonEpisodeString = in.readString();
    }

    public EpisodicImpl(EpisodicUnit other) {
        mEpisodeTitle = other.getEpisodeTitle();
        mEpisodeNumber = other.getEpisodeNumber();
        mSeasonNumber = other.getSeasonNumber();
        // The label is not taken from the other object. It is rebuilt from this object's numbers
        // on first use.
        mSeasonEpisodeString = null; // Lazily computed in getSeasonEpisodeString
    }

    public EpisodicImpl(
            final ResponseDataMapper apiDataMapper,
            final ItvJSONParser<?> parser,
            final JSONObject dataObject
    ) {
        mEpisodeTitle = apiDataMapper.valueFor(parser, dataObject, "Episodic.episode_title", "");
        mEpisodeNumber = apiDataMapper.valueFor(parser, dataObject, "Episodic.episode_number", 0);
        mSeasonNumber = apiDataMapper.valueFor(parser, dataObject, "Episodic.season_number", -1);
        mSeriesId = apiDataMapper.valueFor(parser, dataObject, "Episodic.series_id", "");
        mSeasonId = apiDataMapper.valueFor(parser, dataObject, "Episodic.season_id", "");
    }

    /**
     * The label is formatted once, using the context and the numbers at first call. Later calls
     * return the same string, even after setSeasonNumber or with a different context.
     */
    @Override
    public String getSeasonEpisodeString(Context context) {
        if (mSeasonEpisodeString == null) {
            mSeasonEpisodeString = DetailedInfoProvider.getSeasonEpisodeString(context, mSeasonNumber, mEpisodeNumber);
        }
        return mSeasonEpisodeString;
    }

    @Override
    public String getEpisodeTitle() {
        return mEpisodeTitle;
    }

    @Override
    public void setEpisodeTitle(String title) {
        mEpisodeTitle = title;
    }

    @Override
    public int getEpisodeNumber() {
        return mEpisodeNumber;
    }
    
    @Override
    public int getSeasonNumber() {
        return mSeasonNumber;
    }

    @Override
    public String getEpisodeSeasonId() {
        return mSeasonId;
    }

    public void setSeasonNumber(int seasonNumber) {
        mSeasonNumber = seasonNumber;
    }

    @Override
    public String getEpisodeSeriesId() {
        return mSeriesId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor. The cached label is written too, possibly null,
        // so a restored object reuses it.
        dest.writeString(mEpisodeTitle);
        dest.writeInt(mEpisodeNumber);
        dest.writeInt(mSeasonNumber);
        dest.writeString(mSeasonEpisodeString);
    }

    public static final Creator<EpisodicImpl> CREATOR = new Creator<EpisodicImpl>() {
        @Override
        public EpisodicImpl createFromParcel(Parcel in) {
            return new EpisodicImpl(in);
        }

        @Override
        public EpisodicImpl[] newArray(int size) {
            return new EpisodicImpl[size];
        }
    };
}

/*
 * Builds a TV season model from a JSON object, or restores it from a Parcel, by handing the work
 * to four units: video details, season data, credits and genre. The shared RESP_MAPPER adds
 * episode, title and release-year keys to the season-item mapping, and it is passed to the video
 * details and season units so they can find those fields in the JSON. Episode queries go straight
 * to the season unit, and getDuration prefers the first episode over the video details. Parcel
 * writing and reading must use the same order: parent state, then video details, genre, credits
 * and season.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.backoffice.CreditsFactory;
import com.vallenex.android.backoffice.GenreFactory;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.Credits;
import com.vallenex.android.interfaces.CreditsUnit;
import com.vallenex.android.interfaces.EpisodeItem;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.Seasoned;
import com.vallenex.android.interfaces.TvSeason;
import com.vallenex.android.interfaces.TvSeasonUnit;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.interfaces.VideoDetailsUnit;
import com.vallenex.android.interfaces.impl.CreditsImpl;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.interfaces.impl.TvSeasonImpl;
import com.vallenex.android.interfaces.impl.VideoDetailsImpl;

import java.util.HashMap;

import org.json.JSONObject;

public class ItvTvSeasonObject extends ItvTvSeasonItemObject implements TvSeason, Seasoned, VideoDetails, Credits, Parcelable {

    public static final Parcelable.Creator<ItvTvSeasonObject> CREATOR = new Parcelable.Creator<ItvTvSeasonObject>() {

        @Override
        public ItvTvSeasonObject createFromParcel(Parcel source) {
            return new ItvTvSeasonObject(source);
        }

        @Override
        public ItvTvSeasonObject[] newArray(int size) {
            return new ItvTvSeasonObject[size];
        }

    };

    /**
     * Maps each unit property name to the JSON keys that can hold it; episodes may arrive under
     * either "episodes" or "episode", and year is read from "releasedYear".
     */
    private static final ResponseDataMapper RESP_MAPPER = new ItvTvSeasonItemObjectResponseMapper() {
        @Override
        public void initResponseMap(HashMap<String, String[]> map) {
            // Calling the parent first keeps its mappings, and any put below with the same key
            // would replace the parent's entry.
            super.initResponseMap(map);
            map.put("TvSeasonUnit.episodes", new String[] { "episodes", "episode" });
            map.put("TvSeasonUnit.title", new String[] { "title" });
            map.put("VideoDetailsUnit.year", new String[] { "releasedYear" });
        }
    };

    private VideoDetailsUnit mVideoDetails;
    private CreditsUnit mCredits;
    private GenreUnit mGenre;
    private TvSeasonUnit mTvSeason;

    /**
     * The parent parses the shared item fields first; credits and genre come from factories and do
     * not use RESP_MAPPER.
     */
    public ItvTvSeasonObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json);
        mVideoDetails = new VideoDetailsImpl(RESP_MAPPER, parser, json);
        mTvSeason = new TvSeasonImpl(RESP_MAPPER, parser, json);
        mCredits = CreditsFactory.newUnit(parser, json);
        mGenre = GenreFactory.newUnit(parser, json);
    }

    /**
     * Units are read in the exact order writeToParcel writes them, after the parent's state;
     * swapping any two would give a unit another unit's bytes.
     */
    protected ItvTvSeasonObject(Parcel in) {
        super(in);
        mVideoDetails = in.readParcelable(VideoDetailsImpl.class.getClassLoader());
        mGenre = in.readParcelable(GenreImpl.class.getClassLoader());
        mCredits = in.readParcelable(CreditsImpl.class.getClassLoader());
        mTvSeason = in.readParcelable(TvSeasonImpl.class.getClassLoader());
    }

    @Override
    protected String getUniqueId() {
        return getUri();
    }

    @Override
    public EpisodeItem[] getEpisodes() {
        return mTvSeason.getEpisodes();
    }

    @Override
    public int indexOfEpisode(int episodeId) {
        return mTvSeason.indexOfEpisode(episodeId);
    }

    @Override
    public int getDuration() {
        // if we have any "episodes"
        if (getEpisodes().length > 0) {
            return getEpisodes()[0].getMainSource().getDuration();
        }

        return mVideoDetails.getDuration();
    }

    @Override
    public VideoDetailsUnit getVideoDetailsUnit() {
        return mVideoDetails;
    }

    @Override
    public void setVideoDetailsUnit(VideoDetailsUnit unit) {
        mVideoDetails = unit;
    }

    @Override
    public CreditsUnit getCreditsUnit() {
        return mCredits;
    }

    @Override
    public void setCreditsUnit(CreditsUnit unit) {
        mCredits = unit;
    }

    @Override
    public GenreUnit getGenreUnit() {
        return mGenre;
    }

    @Override
    public void setGenreUnit(GenreUnit unit) {
        mGenre = unit;
    }

    @Override
    public ImageUsage getDefaultImageUsage() {
        return ImageUsage.BROWSE;
    }

    @Override
    public TvSeasonUnit getTvSeasonUnit() {
        return mTvSeason;
    }

    @Override
    public void setTvSeasonUnit(TvSeasonUnit tvSeasonUnit) {
        mTvSeason = tvSeasonUnit;
    }

    @Override
    public int getSeasonNumber() {
        // The season number is the item number kept by the parent class.
        return getNumber();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's state must come first, because the Parcel constructor calls super(in)
        // before reading the four units.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mVideoDetails, flags);
        dest.writeParcelable(mGenre, flags);
        dest.writeParcelable(mCredits, flags);
        dest.writeParcelable(mTvSeason, flags);
    }
}

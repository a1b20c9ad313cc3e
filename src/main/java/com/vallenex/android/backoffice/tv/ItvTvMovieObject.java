/*
 * Models a full movie detail record and builds it from one JSON object. Five units share
 * RESP_MAPPER: parental restriction, common info, available sources, sources and video details.
 * Credits and genre units come from factories that take no mapper. After common info is parsed,
 * its title and images are copied into the sources unit, so the build order matters. getSources
 * falls back to every available source when none is selected. The mapper rewrites the movie URI
 * when PPV is on, and the seven units are written to and read from a Parcel in one fixed order.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.BaseResponseDataMapper;
import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.CreditsFactory;
import com.vallenex.android.backoffice.GenreFactory;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.CreditsUnit;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.MultipleAvailableSources;
import com.vallenex.android.interfaces.MultipleAvailableSourcesUnit;
import com.vallenex.android.interfaces.MultipleSources;
import com.vallenex.android.interfaces.MultipleSourcesUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.interfaces.VideoDetailsUnit;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.CreditsImpl;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.interfaces.impl.MultipleAvailableSourcesImpl;
import com.vallenex.android.interfaces.impl.MultipleSourcesImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.interfaces.impl.VideoDetailsImpl;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ItvTvMovieObject extends ItvObject
        implements CommonInfo, MultipleSources, VideoDetails, Parcelable {
    private static final String TAG = "ItvTvMovieObject";

    private ParentallyRestrictedUnit mParental;
    private CommonInfoUnit mCommonInfo;

    private MultipleAvailableSourcesUnit mAvailableSources;
    private MultipleSourcesUnit mSources;

    private VideoDetailsUnit mVideoDetails;
    private CreditsUnit mCredits;
    private GenreUnit mGenre;

    public ItvTvMovieObject(ItvJSONParser<?> nameSpace, JSONObject jsonObject) {
        super(nameSpace, jsonObject);
        mParental = new ParentallyRestrictedImpl(RESP_MAPPER, nameSpace, jsonObject);
        mCommonInfo = new CommonInfoImpl(RESP_MAPPER, nameSpace, jsonObject);

        mAvailableSources = new MultipleAvailableSourcesImpl(RESP_MAPPER, nameSpace, jsonObject);
        mSources = new MultipleSourcesImpl(RESP_MAPPER, nameSpace, jsonObject);
        // This must come after mCommonInfo is built, because the sources unit is seeded with the
        // title and images that common info has just parsed.
        mSources.setCommonSourcesFields(mCommonInfo.getTitle(), mCommonInfo.getImages());

        mVideoDetails = new VideoDetailsImpl(RESP_MAPPER, nameSpace, jsonObject);

        // Credits and genre are built by factories from the raw JSON and namespace, so
        // RESP_MAPPER's key table does not affect them.
        mCredits = CreditsFactory.newUnit(nameSpace, jsonObject);
        mGenre = GenreFactory.newUnit(nameSpace, jsonObject);
    }

    /**
     * The seven reads must match the write order in writeToParcel. A swapped pair would give a
     * field the wrong unit's data.
     */
    protected ItvTvMovieObject(Parcel in) {
        mParental = in.readParcelable(ParentallyRestrictedImpl.class.getClassLoader());
        mCommonInfo = in.readParcelable(CommonInfoImpl.class.getClassLoader());
        mAvailableSources = in.readParcelable(MultipleAvailableSourcesImpl.class.getClassLoader());
        mSources = in.readParcelable(MultipleSourcesImpl.class.getClassLoader());
        mVideoDetails = in.readParcelable(VideoDetailsImpl.class.getClassLoader());
        mCredits = in.readParcelable(CreditsImpl.class.getClassLoader());
        mGenre = in.readParcelable(GenreImpl.class.getClassLoader());
    }

    @Override
    public VideoDetailsUnit getVideoDetailsUnit() {
        return mVideoDetails;
    }

    @Override
    public void setVideoDetailsUnit(VideoDetailsUnit videoDetailsUnit) {
        mVideoDetails = videoDetailsUnit;
    }

    @Override
    public CommonInfoUnit getCommonInfoUnit() {
        return mCommonInfo;
    }

    @Override
    public void setCommonInfo(CommonInfoUnit commonInfoUnit) {
        mCommonInfo = commonInfoUnit;
    }

    @Override
    public ImageUsage getDefaultImageUsage() {
        return ImageUsage.DETAILS;
    }

    @Override
    public CreditsUnit getCreditsUnit() {
        return mCredits;
    }

    @Override
    public void setCreditsUnit(CreditsUnit creditsUnit) {
        mCredits = creditsUnit;
    }

    @Override
    public GenreUnit getGenreUnit() {
        return mGenre;
    }

    @Override
    public void setGenreUnit(GenreUnit genreUnit) {
        mGenre = genreUnit;
    }

    @Override
    public MultipleSourcesUnit getMultipleSourcesUnit() {
        return mSources;
    }

    @Override
    public void setMultipleSourcesUnit(MultipleSourcesUnit multipleSourcesUnit) {
        mSources = multipleSourcesUnit;
    }

    @Override
    public MultipleAvailableSourcesUnit getMultipleAvailableSourcesUnit() {
        return mAvailableSources;
    }

    @Override
    public void setMultipleAvailableSourcesUnit(MultipleAvailableSourcesUnit multipleAvailableSourcesUnit) {
        mAvailableSources = multipleAvailableSourcesUnit;
    }

    @Override
    public ItvSourcedProgramObject[] getSources(MultipleAvailableSources.Source... selectedSources) {
        // Without an explicit selection, all available sources are used
        if (selectedSources == null || selectedSources.length == 0) {
            // A null array and a call with no arguments, which gives a length-0 array, are treated
            // the same way.
            selectedSources = getAvailableSources();
        }
        // The final filtering is done by the sources unit. When no selection was given, it gets
        // the list built from the available-sources unit's "sources"/"source" data.
        return mSources.getSources(selectedSources);
    }

    @Override
    public void setCommonSourcesFields(String commonTitle, List<ItvCommonObject.Image> images) {
        // Goes through the same call the constructor uses, so a later call replaces the title and
        // images that were seeded from common info.
        mSources.setCommonSourcesFields(commonTitle, images);
    }

    @Override
    public ParentallyRestrictedUnit getParentallyRestrictedUnit() {
        return mParental;
    }

    @Override
    public void setParentallyRestrictedUnit(ParentallyRestrictedUnit parentallyRestrictedUnit) {
        mParental = parentallyRestrictedUnit;
    }

    @Override
    public int getDuration() {
        // Duration comes from the video-details unit, even though the available-sources unit also
        // maps a main-source duration from the same "duration" JSON name.
        return mVideoDetails.getDuration();
    }

    @Override
    public MultipleAvailableSources.Source[] getAvailableSources() {
        return mAvailableSources.getAvailableSources();
    }

    @Override
    public MultipleAvailableSources.MainSource getMainSource() {
        // The main source is built by the available-sources unit from the channelId, startDateTime
        // and duration keys in RESP_MAPPER.
        return mAvailableSources.getMainSource();

    }

    @Override
    protected String getUniqueId() {
        return getUri();
    }

    /**
     * Holds the common-info and parental keys used by the item variant, plus keys for sources,
     * main source and video details.
     */
    private static final ResponseDataMapper RESP_MAPPER = new BaseResponseDataMapper() {
        @Override
        public void initResponseMap(HashMap<String, String[]> nameTable) {
            nameTable.put("ParentalyRestricted.rating_data", new String[]{"parentalLevel"});
            nameTable.put("ParentalyRestricted.type", new String[]{"contentType"});
            nameTable.put("CommonInfoUnit.uri", new String[]{"uri"});
            nameTable.put("CommonInfoUnit.thumbnail", new String[]{"thumbnail"});
            nameTable.put("CommonInfoUnit.images", new String[]{"images", "image"});
            nameTable.put("CommonInfoUnit.title", new String[]{"title"});
            nameTable.put("CommonInfoUnit.content_id", new String[]{"contentId"});
            nameTable.put("CommonInfoUnit.reduced_description", new String[]{"reducedDescription"});
            nameTable.put("CommonInfoUnit.description", new String[]{"description"});

            // The available-sources unit and the sources unit both read the same
            // "sources"/"source" JSON names, each for its own purpose.
            nameTable.put("MultipleAvailableSourcesUnit.sources", new String[]{"sources", "source"});
            nameTable.put("MultipleAvailableSourcesUnit.main_source_channel_id", new String[]{"channelId"});
            nameTable.put("MultipleAvailableSourcesUnit.main_source_start_time", new String[]{"startDateTime"});
            nameTable.put("MultipleAvailableSourcesUnit.main_source_duration", new String[]{"duration"});

            nameTable.put("MultipleSourcesUnit.sources", new String[]{"sources", "source"});

            // "duration" is mapped twice, here and for the main source, so both units take their
            // value from the same JSON field.
            nameTable.put("VideoDetailsUnit.duration", new String[]{"duration"});
            nameTable.put("VideoDetailsUnit.year", new String[]{"releasedYear"});
            nameTable.put("VideoDetailsUnit.hd", new String[]{"hd"});
            nameTable.put("VideoDetailsUnit.is_favorite", new String[]{"isFavorite"});

            // With PPV enabled, movie URIs point to the PPV episode endpoint
            setTransformation("CommonInfoUnit.uri",
                    new ResponseDataMapper.ValueTransformation<String, String>("", "") {
                        @Override
                        public String transform(String s) {
                            // The PPV flag is read from the session each time transform runs, not
                            // when the mapper is created. For example, a URI containing
                            // api/content/item/movie/42 becomes one containing
                            // api/content/item/episode_ppv/42, and String.replace changes every
                            // match.
                            return ItvSession.getInstance().getPpvController().isPpvEnabled() ?
                                    s.replace("api/content/item/movie/", "api/content/item/episode_ppv/") :
                                    s;
                        }
                    });
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order fixed here is the order the Parcel constructor reads the units back.
        dest.writeParcelable(mParental, flags);
        dest.writeParcelable(mCommonInfo, flags);
        dest.writeParcelable(mAvailableSources, flags);
        dest.writeParcelable(mSources, flags);
        dest.writeParcelable(mVideoDetails, flags);
        dest.writeParcelable(mCredits, flags);
        dest.writeParcelable(mGenre, flags);
    }

    /**
     * Android uses this creator to rebuild the object from a Parcel. It calls the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ItvTvMovieObject> CREATOR = new Parcelable.Creator<ItvTvMovieObject>() {
        @Override
        public ItvTvMovieObject createFromParcel(Parcel source) {
            return new ItvTvMovieObject(source);
        }

        @Override
        public ItvTvMovieObject[] newArray(int size) {
            return new ItvTvMovieObject[size];
        }
    };
}

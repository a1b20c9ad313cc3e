/*
 * Wraps a back-office TV schedule entry as six unit objects (common info, parental, episodic, TV
 * program, genre, purchasable) and answers the Genre, Episodic and EpgProgram interfaces by
 * passing each call to the matching unit. The JSON constructor gives the shared RESP_MAPPER, the
 * parser and the response to each unit except genre, so each unit reads its own keys from the same
 * response. Timing, year, program id, repeat and series links all come from the TV program unit,
 * so replacing it through setTvProgramUnit changes every one of them. Parcelling writes and reads
 * the six units in one fixed order.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.BaseResponseDataMapper;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvObject;
import com.vallenex.android.backoffice.GenreFactory;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.EpgProgram;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.EpisodicUnit;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.PurchasableUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgramUnit;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.EpisodicImpl;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.interfaces.impl.PurchasableImpl;
import com.vallenex.android.interfaces.impl.TvProgramImpl;

import java.util.HashMap;

import org.json.JSONObject;

public class ItvProgramObject extends ItvObject implements Genre, Episodic, Parcelable, EpgProgram {

    private static final String TAG = "ItvProgramObject";
    private static final ParentallyRestrictedUnit DEFAULT_PARENTAL = new ParentallyRestrictedImpl(ItvObjectType.TV_SCHEDULE);

    /**
     * Maps each unit-prefixed field name to the JSON key path the units look it up by; an entry
     * with two strings, such as resource then rentId, names two keys rather than one. Some keys
     * feed two fields: programId fills both the analytics sub-object id and the program id, and
     * contentId fills both the content id and the playable id.
     */
    private static final ResponseDataMapper RESP_MAPPER = new BaseResponseDataMapper() {
        @Override
        public void initResponseMap(HashMap<String, String[]> dataMap) {
            dataMap.put("ParentalyRestricted.rating_data", new String[]{"parentalLevel"});
            dataMap.put("ParentalyRestricted.type", new String[]{"contentType"});
            dataMap.put("CommonInfoUnit.uri", new String[]{"uri"});
            dataMap.put("CommonInfoUnit.thumbnail", new String[]{"thumbnail"});
            dataMap.put("CommonInfoUnit.images", new String[]{"images", "image"});
            dataMap.put("CommonInfoUnit.title", new String[]{"title"});
            dataMap.put("CommonInfoUnit.content_id", new String[]{"contentId"});
            dataMap.put("CommonInfoUnit.reduced_description", new String[]{"reducedDescription"});
            dataMap.put("CommonInfoUnit.description", new String[]{"description"});
            dataMap.put("CommonInfoUnit.analytics_sub_object_id", new String[]{"programId"});
            dataMap.put("CommonInfoUnit.external_id", new String[]{"externalId"});
            dataMap.put("TvProgramUnit.channel_id", new String[]{"channelId"});
            dataMap.put("TvProgramUnit.start_date_time", new String[]{"startDateTime"});
            dataMap.put("TvProgramUnit.end_date_time", new String[]{"endDateTime"});
            dataMap.put("TvProgramUnit.catchup_enabled", new String[]{"catchupTv"});
            dataMap.put("TvProgramUnit.catchup_tv_trickplay", new String[]{"catchupTvTrickplay"});
            dataMap.put("TvProgramUnit.restart_enabled", new String[]{"restartTV"});
            dataMap.put("TvProgramUnit.restart_tv_trickplay", new String[]{"restartTvTrickplay"});
            dataMap.put("TvProgramUnit.network_pause_ltv_enabled", new String[]{"pauseTV"});
            dataMap.put("TvProgramUnit.network_pause_ltv_trickplay", new String[]{"pauseTvTrickplay"});
            dataMap.put("TvProgramUnit.ndvr_enabled", new String[]{"ndvrAllowed"});
            dataMap.put("TvProgramUnit.expires_date_time", new String[]{"catchupTvExpire"});
            dataMap.put("TvProgramUnit.schedule_type", new String[]{"showType"});
            dataMap.put("TvProgramUnit.repeat", new String[]{"repeat"});
            dataMap.put("TvProgramUnit.duration", new String[]{"duration"});
            dataMap.put("TvProgramUnit.hd", new String[]{"hd"});
            dataMap.put("TvProgramUnit.cc", new String[]{"closedCaptioning"});
            dataMap.put("TvProgramUnit.year", new String[]{"releasedYear"});
            dataMap.put("TvProgramUnit.original_air_date", new String[]{"orgAirDate"});
            dataMap.put("TvProgramUnit.program_id", new String[]{"programId"});
            dataMap.put("TvProgramUnit.episodic", new String[]{"episodic"});
            dataMap.put("TvProgramUnit.season_uri", new String[]{"seasonUri"});
            dataMap.put("TvProgramUnit.series_uri", new String[]{"seriesUri"});
            dataMap.put("Episodic.episode_title", new String[]{"episodeTitle"});
            dataMap.put("Episodic.episode_number", new String[]{"episodeNumber"});
            dataMap.put("Episodic.season_number", new String[]{"seasonNumber"});
            dataMap.put("Episodic.season_id", new String[]{"seasonId"});
            dataMap.put("Episodic.series_id", new String[]{"seriesId"});
            dataMap.put("PurchasableUnit.price", new String[]{"price"});
            dataMap.put("PurchasableUnit.purchased", new String[]{"resource", "rentId"});
            // Only the purchased entry gets a value transformation, STRING_BOOLEAN; every other
            // entry in this map is registered without one.
            setTransformation("PurchasableUnit.purchased", ValueTransformation.STRING_BOOLEAN);
            dataMap.put("PurchasableUnit.due_date", new String[]{"resource", "dueDate"});
            dataMap.put("PurchasableUnit.rent_hours", new String[]{"rentHours"});
            dataMap.put("PurchasableUnit.rent_days", new String[]{"rentTime"});
            dataMap.put("PurchasableUnit.playable_id", new String[]{"contentId"});
            dataMap.put("PurchasableUnit.purchase_proof_token", new String[]{"purchaseProofToken"});
        }
    };

    /**
     * Starts as the shared DEFAULT_PARENTAL instance built for TV_SCHEDULE, but each constructor
     * shown assigns its own unit, so this default holds only until a constructor body runs.
     */
    private ParentallyRestrictedUnit mParental = DEFAULT_PARENTAL;
    private CommonInfoUnit mCommonInfo;
    private EpisodicUnit mEpisodic;
    private TvProgramUnit mTvProgram;
    private GenreUnit mGenre;
    private PurchasableUnit mPurchasable;

    /**
     * Builds empty default units; mPurchasable is not created here and stays null until
     * setPurchasableUnit is called.
     */
    protected ItvProgramObject() {
        mCommonInfo = new CommonInfoImpl();
        mParental = new ParentallyRestrictedImpl();
        mEpisodic = new EpisodicImpl();
        mTvProgram = new TvProgramImpl();
        mGenre = new GenreImpl();
    }

    @SuppressWarnings("WeakerAccess")
    public ItvProgramObject(ItvJSONParser<?> jsonParser, JSONObject responseData) {
        super(jsonParser, responseData);
        // Every unit but genre parses the same response through RESP_MAPPER, so changing a key in
        // that map affects each unit that shares it.
        mParental = new ParentallyRestrictedImpl(RESP_MAPPER, jsonParser, responseData);
        mCommonInfo = new CommonInfoImpl(RESP_MAPPER, jsonParser, responseData);
        mEpisodic = new EpisodicImpl(RESP_MAPPER, jsonParser, responseData);
        mTvProgram = new TvProgramImpl(RESP_MAPPER, jsonParser, responseData);
        // Genre is built by GenreFactory from the parser and response and does not use
        // RESP_MAPPER.
        mGenre = GenreFactory.newUnit(jsonParser, responseData);
        mPurchasable = new PurchasableImpl(RESP_MAPPER, jsonParser, responseData);
    }

    @Override
    public ImageUsage getDefaultImageUsage() {
        return ImageUsage.DETAILS;
    }

    @Override
    public ExternalSourceType getExternalSourceType() {
        return ExternalSourceType.BACKOFFICE;
    }

    /**
     * While the program's end time is greater than the System.currentTimeMillis() reading and a
     * channel is available, the channel decides playability; once that end time is not greater, or
     * with no channel, the common info unit decides. For example, with an end time of 5000 and a
     * reading of 4000, a non-null channel decides; with a reading of 6000 the common info unit
     * decides even though a channel exists.
     */
    @Override
    public boolean isTechnicallyPlayable() {
        TvChannel channel = getChannel();
        long currentTimeSec = System.currentTimeMillis();
        if (getEndDateTime() > currentTimeSec && channel != null) {
            return channel.isTechnicallyPlayable();
        } else {
            return getCommonInfoUnit().isTechnicallyPlayable();
        }
    }

    /**
     * Start, duration and end are whatever the current TV program unit holds, with no checks or
     * conversion here.
     */
    @Override
    public long getStartDateTime() {
        return mTvProgram.getStartDateTime();
    }

    @Override
    public int getDuration() {
        return mTvProgram.getDuration();
    }

    @Override
    public long getEndDateTime() {
        return mTvProgram.getEndDateTime();
    }


    @Override
    public TvProgramUnit getTvProgramUnit() {
        return mTvProgram;
    }


    @Override
    public void setTvProgramUnit(TvProgramUnit tvProgramUnit) {
        mTvProgram = tvProgramUnit;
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
    public EpisodicUnit getEpisodicUnit() {
        return mEpisodic;
    }

    @Override
    public void setEpisodicUnit(EpisodicUnit episodicUnit) {
        mEpisodic = episodicUnit;
    }

    @Override
    public ParentallyRestrictedUnit getParentallyRestrictedUnit() {
        return mParental;
    }

    @Override
    public void setParentallyRestrictedUnit(ParentallyRestrictedUnit unit) {
        this.mParental = unit;
    }

    /**
     * Identity comes from the URI, so whatever getUri() returns for this program is its unique id.
     */
    @Override
    protected String getUniqueId() {
        return getUri();
    }

    /**
     * Reads the six units in exactly the order writeToParcel writes them: common info, parental,
     * episodic, TV program, genre, purchasable; reordering either side makes each read pick up
     * another unit's data. The superclass no-argument constructor runs implicitly here, so only
     * these units are restored from the parcel.
     */
    protected ItvProgramObject(Parcel source) {
        mCommonInfo = source.readParcelable(CommonInfoImpl.class.getClassLoader());
        mParental = source.readParcelable(ParentallyRestrictedImpl.class.getClassLoader());
        mEpisodic = source.readParcelable(EpisodicImpl.class.getClassLoader());
        mTvProgram = source.readParcelable(TvProgramImpl.class.getClassLoader());
        mGenre = source.readParcelable(GenreImpl.class.getClassLoader());
        mPurchasable = source.readParcelable(PurchasableImpl.class.getClassLoader());
    }

    /**
     * Writes only the six units and nothing from the superclass, so a subclass with extra state
     * appends it after this call and reads it after super(source), as the sourced variant does.
     */
    @Override
    public void writeToParcel(Parcel sink, int flags) {
        sink.writeParcelable(mCommonInfo, flags);
        sink.writeParcelable(mParental, flags);
        sink.writeParcelable(mEpisodic, flags);
        sink.writeParcelable(mTvProgram, flags);
        sink.writeParcelable(mGenre, flags);
        sink.writeParcelable(mPurchasable, flags);
    }

    /**
     * Rebuilds an ItvProgramObject through the Parcel constructor; a subclass needs its own
     * CREATOR so that its extra state is read too.
     */
    public static final Creator<ItvProgramObject> CREATOR = new Creator<ItvProgramObject>() {
        @Override
        public ItvProgramObject createFromParcel(Parcel in) {
            return new ItvProgramObject(in);
        }

        @Override
        public ItvProgramObject[] newArray(int size) {
            return new ItvProgramObject[size];
        }
    };

    @Override
    public GenreUnit getGenreUnit() {
        return mGenre;
    }

    @Override
    public void setGenreUnit(GenreUnit unit) {
        mGenre = unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Year, original air date and program id come straight from the current TV program unit.
     */
    @Override
    public String getYear() {
        return mTvProgram.getYear();
    }

    @Override
    public String getOriginalAirDate() {
        return mTvProgram.getOriginalAirDate();
    }

    @Override
    public String getProgramId() {
        return mTvProgram.getProgramId();
    }

    /**
     * Returns null when this object came from the protected no-argument constructor and no unit
     * has been set since.
     */
    @Override
    public PurchasableUnit getPurchasableUnit() {
        return mPurchasable;
    }

    @Override
    public void setPurchasableUnit(PurchasableUnit purchasableUnit) {
        mPurchasable = purchasableUnit;
    }

    /**
     * These four go through getTvProgramUnit() rather than the field, which gives the same unit
     * unless a subclass overrides that getter.
     */
    @Override
    public boolean isRepeat() {
        return getTvProgramUnit().isRepeat();
    }

    @Override
    public boolean isEpisodic() {
        return getTvProgramUnit().isEpisodic();
    }

    @Override
    public String getSeasonUri() {
        return getTvProgramUnit().getSeasonUri();
    }

    @Override
    public String getSeriesUri() {
        return getTvProgramUnit().getSeriesUri();
    }
}

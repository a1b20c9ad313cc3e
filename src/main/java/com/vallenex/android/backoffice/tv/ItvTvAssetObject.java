/*
 * Models one TV schedule entry built from a JSON response. The JSON constructor fills ten separate
 * units from the same JSON object: parental, common info, program, asset, episodic, video details,
 * playable, genre, credits and purchasable. Most of them read their fields through the shared key
 * map below. The interface methods then delegate to those units. If the JSON has no playback
 * resources and the playable unit is not playable, a catch-up asset list is scanned for an HLS URL
 * to add. Parcel writing and reading move the same ten units in one fixed order. Season and
 * metadata objects are built lazily, cached, and adjusted with this entry's title, parental rules
 * and PPV URLs.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vallenex.android.BaseResponseDataMapper;
import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvObject;
import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.R;
import com.vallenex.android.backoffice.CreditsFactory;
import com.vallenex.android.backoffice.GenreFactory;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.CreditsUnit;
import com.vallenex.android.interfaces.EpgProgram;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.EpisodicUnit;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.PurchasableUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvAssetUnit;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.interfaces.TvProgramUnit;
import com.vallenex.android.interfaces.VideoDetailsUnit;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.CreditsImpl;
import com.vallenex.android.interfaces.impl.EpisodicImpl;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.interfaces.impl.PlayableResourceImpl;
import com.vallenex.android.interfaces.impl.PurchasableImpl;
import com.vallenex.android.interfaces.impl.TvAssetImpl;
import com.vallenex.android.interfaces.impl.TvProgramImpl;
import com.vallenex.android.interfaces.impl.VideoDetailsImpl;
import com.vallenex.android.ppv.Ppv;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItvTvAssetObject extends ItvObject
                              implements Playable, TvAsset, Episodic, EpgProgram, Parcelable {
    
    /**
     * Set to true only by the JSON constructor. The copy and Parcel constructors leave it at the
     * Java default of false, and it is not written to the Parcel.
     */
    private boolean trickplay;

    /**
     * Where an entry sits against the current clock: FUTURE before the start time, PAST at or
     * after the end time, and CURRENTLY_RUNNING in between.
     */
    public static enum ScheduleTiming {
        PAST, CURRENTLY_RUNNING, FUTURE
    };

    /**
     * Filled only through setSeasonDetails and null until then. It is not copied by the copy
     * constructor and not written to the Parcel.
     */
    private ItvTvSeasonObject mSeasonDetails;

    /**
     * A single shared instance typed as a TV schedule. It is only the initial field value, since
     * each constructor assigns its own parental unit.
     */
    private static final ParentallyRestrictedUnit DEFAULT_PARENTAL = new ParentallyRestrictedImpl(ItvObjectType.TV_SCHEDULE);


    /**
     * One static mapper shared by every instance. Each unit key maps to an array of JSON names.
     * Several JSON fields feed more than one key: contentId, programId, channelId, duration, hd
     * and closedCaptioning all appear more than once. Changing one of those JSON names therefore
     * affects every unit that reads it.
     */
    private static final ResponseDataMapper RESP_MAPPER = new BaseResponseDataMapper() {
        @Override
        public void initResponseMap(HashMap<String, String[]> map) {
            // Parental Rating
            map.put("ParentalyRestricted.rating_data", new String[] {"parentalLevel"});
            map.put("ParentalyRestricted.type", new String[] {"contentType"});

            // Common
            map.put("CommonInfoUnit.uri", new String[] {"uri"});
            map.put("CommonInfoUnit.thumbnail", new String[] {"thumbnail"});
            map.put("CommonInfoUnit.images", new String[] { "images", "image"});
            map.put("CommonInfoUnit.title", new String[] {"title"});
            // TextUtils.isEmpty is true for both null and "", so a missing or blank title becomes
            // the localized no_title string instead of an empty label.
            setTransformation("CommonInfoUnit.title", new ValueTransformation<String, String>("", "") {
                @Override
                public String transform(String value) {
                    if (TextUtils.isEmpty(value)) {
                        return ItvFusionApp.getInstance().getString(R.string.no_title);
                    }
                    return value;
                }
            });
            map.put("CommonInfoUnit.content_id", new String[] {"contentId"});
            map.put("CommonInfoUnit.reduced_description", new String[] {"reducedDescription"});
            map.put("CommonInfoUnit.description", new String[] {"description"});
            // programId is also mapped to TvAssetUnit.metadata_id further down, so the analytics
            // sub-id and the metadata id always come from the same field.
            map.put("CommonInfoUnit.analytics_sub_object_id", new String[] {"programId"});
            map.put("CommonInfoUnit.external_id", new String[] {"externalId"});

            // TvProgram
            map.put("TvProgramUnit.channel_id", new String[] {"channelId"});
            map.put("TvProgramUnit.start_date_time", new String[] {"startDateTime"});
            map.put("TvProgramUnit.duration", new String[] {"duration"});
            map.put("TvProgramUnit.end_date_time", new String[] {"endDateTime"});
            map.put("TvProgramUnit.catchup_enabled", new String[] {"catchupTv"});
            map.put("TvProgramUnit.catchup_tv_trickplay", new String[] {"catchupTvTrickplay"});
            map.put("TvProgramUnit.restart_enabled", new String[]{"restartTV"});
            map.put("TvProgramUnit.restart_tv_trickplay", new String[]{"restartTvTrickplay"});
            map.put("TvProgramUnit.expires_date_time", new String[] {"catchupTvExpire"});
            map.put("TvProgramUnit.network_pause_ltv_enabled", new String[] {"pauseTV"});
            map.put("TvProgramUnit.network_pause_ltv_trickplay", new String[] {"pauseTvTrickplay"});

            map.put("TvProgramUnit.ndvr_enabled", new String[] {"ndvrAllowed"});

            map.put("TvProgramUnit.hd", new String[] {"hd"});
            map.put("TvProgramUnit.cc", new String[] {"closedCaptioning"});
            map.put("TvProgramUnit.schedule_type", new String[] {"showType"});
            map.put("TvProgramUnit.repeat", new String[] {"repeat"});
            map.put("TvProgramUnit.original_air_date", new String[] {"orgAirDate"});
            // Episodic
            map.put("Episodic.episode_title", new String[] {"episodeTitle"});
            map.put("Episodic.episode_number", new String[] {"episodeNumber"});
            map.put("Episodic.season_number", new String[] {"seasonNumber"});

            // TvAsset
            map.put("TvAssetUnit.episodic", new String[] {"episodic"});
            map.put("TvAssetUnit.season_uri", new String[] {"seasonUri"});
            map.put("TvAssetUnit.series_id", new String[] {"seriesId"});
            map.put("TvAssetUnit.metadata_id", new String[] {"programId"});

            // Purchasable 
            map.put("PurchasableUnit.price", new String[] {"price"});
            // The purchased flag is read from resource.rentId through the STRING_BOOLEAN
            // transformation, not from a boolean field in the JSON.
            map.put("PurchasableUnit.purchased", new String[] {"resource", "rentId"});
            setTransformation(
                    "PurchasableUnit.purchased", 
                    ValueTransformation.STRING_BOOLEAN);
            map.put("PurchasableUnit.due_date", new String[] {"resource", "dueDate"});
            map.put("PurchasableUnit.rent_days", new String[] {"rentTime"});
            map.put("PurchasableUnit.rent_hours", new String[] {"rentHours"});
            map.put("PurchasableUnit.playable_id", new String[] {"contentId"});
            map.put("PurchasableUnit.purchase_proof_token", new String[] {"purchaseProofToken"});

            // Playable
            map.put("PlayableUnit.analytics_object_id", new String[] {"channelId"});
            map.put("PlayableUnit.position", new String[] {"bookmarkPosition"});
            map.put("PlayableUnit.playable_id", new String[] {"contentId"});
            // The JSON constructor checks this key to decide whether the catch-up fallback in
            // parseSinglePlaybackUrl should run.
            map.put("PlayableUnit.multiple_playback_resources", new String[] {"playbackResources", "resource"});
            map.put("PlayableUnit.denied_platforms", new String[] {"playback_blocking_rule"});

            // cuTvUrl is also the field name that parseSinglePlaybackUrl looks for inside each
            // catch-up asset entry.
            map.put("PlayableResource.playback_url",
                    new String[]{"cuTvUrl"});
            map.put("PlayableResource.resource_encrypted",
                    new String[]{"encrypted"});
            map.put("PlayableResource.resource_encryption",
                    new String[]{"encryption"});
            map.put("PlayableResource.resource_protocol",
                    new String[]{"protocol"});
            map.put("PlayableResource.resource_playback_url",
                    new String[]{"url"});
            map.put("PlayableResource.resource_padin",
                    new String[]{"padIn"});            
            map.put("PlayableResource.resource_padout",
                    new String[]{"padOut"});

            //Parental
            map.put("ParentalyRestricted.adult", new String[] {"adult"});
            // VideoDetails
            map.put("VideoDetailsUnit.cc", new String[] {"closedCaptioning"});
            map.put("VideoDetailsUnit.duration", new String[] {"duration"});
            map.put("VideoDetailsUnit.hd", new String[] {"hd"});
            map.put("VideoDetailsUnit.year", new String[] {"releasedYear"});
        }
    };

    private ParentallyRestrictedUnit mParental = DEFAULT_PARENTAL;
    private CommonInfoUnit mCommonInfo;
    private TvProgramUnit mTvProgram;
    private TvAssetUnit mTvAsset;
    private EpisodicUnit mEpisodic;
    private VideoDetailsUnit mVideoDetails;
    private PlayableUnit mPlayable;
    private GenreUnit mGenre;
    private CreditsUnit mCredits;
    private PurchasableUnit mPurchasable;

    private CommonInfo mSeasonObject;
    private CommonInfo mMetadataObject;

    /**
     * Passes a null parser and null JSON to the superclass, then rebuilds each unit with its
     * implementation's copy constructor. The trickplay flag, the season details and the cached
     * season and metadata objects are not carried over.
     */
    public ItvTvAssetObject(ItvTvAssetObject other) {
        super(null, null);
        mParental = new ParentallyRestrictedImpl(other.getParentallyRestrictedUnit());
        mCommonInfo = new CommonInfoImpl(other.getCommonInfoUnit());
        mTvProgram = new TvProgramImpl(other.getTvProgramUnit());
        mEpisodic = new EpisodicImpl(other.getEpisodicUnit());
        mTvAsset = new TvAssetImpl(other.getTvAssetUnit());
        mPlayable = new PlayableImpl(other.getPlayableUnit());
        mVideoDetails = new VideoDetailsImpl(other.getVideoDetailsUnit());
        mGenre = new GenreImpl(other.getGenreUnit());
        mCredits = new CreditsImpl(other.getCreditsUnit());
        mPurchasable = new PurchasableImpl(other.getPurchasableUnit());
    }

    /**
     * The order matters: mPlayable must exist before the fallback at the end, because
     * parseSinglePlaybackUrl adds to its resource list. Genre and credits come from factories
     * rather than from the shared mapper.
     */
    public ItvTvAssetObject(ItvJSONParser<?> parser, JSONObject jObj) {
        super(parser, jObj);

        ResponseDataMapper respMap = RESP_MAPPER;

        mParental = new ParentallyRestrictedImpl(respMap, parser, jObj);
        mCommonInfo = new CommonInfoImpl(respMap, parser, jObj);
        mTvProgram = new TvProgramImpl(respMap, parser, jObj);
        mEpisodic = new EpisodicImpl(respMap, parser, jObj);
        mTvAsset = new TvAssetImpl(respMap, parser, jObj);
        mPlayable = new PlayableImpl(respMap, parser, jObj);
        mVideoDetails = new VideoDetailsImpl(respMap, parser, jObj);
        mGenre = GenreFactory.newUnit(parser, jObj);
        mCredits = CreditsFactory.newUnit(parser, jObj);
        mPurchasable = new PurchasableImpl(respMap, parser, jObj);
        ScheduleTiming timing;
        long currentTime = System.currentTimeMillis();
        // Example: with start 1000 and end 2000, a clock of 1500 gives CURRENTLY_RUNNING, 2000
        // gives PAST because the end is exclusive, and 999 gives FUTURE.
        if (currentTime < getStartDateTime()) {
            timing = ScheduleTiming.FUTURE;
        } else if (currentTime >= getEndDateTime()) {
            timing = ScheduleTiming.PAST;
        } else {
            timing = ScheduleTiming.CURRENTLY_RUNNING;
        }
        trickplay=true;
        


        // The fallback runs only if all three hold: the mapper finds no multiple playback
        // resources, the playable unit is not technically playable, and tvScheduleCuTvData is
        // present. The array is then read from tvScheduleCuTvData.catchupTvAsset.
        if (!respMap.has(parser, jObj, "PlayableUnit.multiple_playback_resources") && !mPlayable.isTechnicallyPlayable() && parser.has(jObj, "tvScheduleCuTvData")) {
            JSONArray array = parser.getJSONArray(jObj, "tvScheduleCuTvData", "catchupTvAsset");
            parseSinglePlaybackUrl(array);
        }
    }

    // Parcelable interface implementation
    public static final Parcelable.Creator<ItvTvAssetObject> CREATOR
        = new Parcelable.Creator<ItvTvAssetObject>() {
            // Delegates to the Parcel constructor, which must read the units in the same order
            // that writeToParcel writes them.
            public ItvTvAssetObject createFromParcel(Parcel in) {
                return new ItvTvAssetObject(in);
            }

            public ItvTvAssetObject[] newArray(int size) {
                return new ItvTvAssetObject[size];
            }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no units carry file descriptors.
        return 0;
    }

    // reconstructor
    public ItvTvAssetObject(Parcel in) {

        // The read order is parental, common, program, asset, episodic, video, playable, genre,
        // credits, purchasable. It has to match writeToParcel exactly, or each unit would be read
        // from another unit's bytes.
        mParental = (ParentallyRestrictedUnit) in.readParcelable(ParentallyRestrictedImpl.class.getClassLoader());
        mCommonInfo = (CommonInfoUnit) in.readParcelable(CommonInfoImpl.class.getClassLoader());
        mTvProgram = (TvProgramUnit) in.readParcelable(TvProgramImpl.class.getClassLoader());
        mTvAsset = (TvAssetUnit) in.readParcelable(TvAssetImpl.class.getClassLoader());
        mEpisodic = (EpisodicUnit) in.readParcelable(EpisodicImpl.class.getClassLoader());
        mVideoDetails = (VideoDetailsUnit) in.readParcelable(VideoDetailsImpl.class.getClassLoader());
        mPlayable = (PlayableUnit) in.readParcelable(PlayableImpl.class.getClassLoader());
        mGenre = (GenreUnit) in.readParcelable(GenreImpl.class.getClassLoader());
        mCredits = (CreditsUnit) in.readParcelable(CreditsImpl.class.getClassLoader());
        mPurchasable = (PurchasableUnit) in.readParcelable(PurchasableImpl.class.getClassLoader());
    }

    public EpisodicUnit getEpisodicUnit() {
        return mEpisodic;
    }

    public void setEpisodicUnit(EpisodicUnit episodic) {
        this.mEpisodic = episodic;
    }

    public PlayableUnit getPlayableUnit() {
        return mPlayable;
    }

    public void setPlayableUnit(PlayableUnit playable) {
        this.mPlayable = playable;
    }

    public TvAssetUnit getTvAssetUnit() {
        return mTvAsset;
    }

    public void setTvAssetUnit(TvAssetUnit tvAsset) {
        this.mTvAsset = tvAsset;
    }

    public TvProgramUnit getTvProgramUnit() {
        return mTvProgram;
    }

    public void setTvProgramUnit(TvProgramUnit tvProgram) {
        this.mTvProgram = tvProgram;
    }

    public VideoDetailsUnit getVideoDetailsUnit() {
        return mVideoDetails;
    }

    public void setVideoDetailsUnit(VideoDetailsUnit videoDetails) {
        this.mVideoDetails = videoDetails;
    }

    public CommonInfoUnit getCommonInfoUnit() {
        return mCommonInfo;
    }

    public void setCommonInfo(CommonInfoUnit commonInfo) {
        this.mCommonInfo = commonInfo;
    }

    public ParentallyRestrictedUnit getParentallyRestrictedUnit() {
        return mParental;
    }

    public void setParentallyRestrictedUnit(ParentallyRestrictedUnit parentallyRUnit) {
        this.mParental = parentallyRUnit;
    }

    public CreditsUnit getCreditsUnit() {
        return mCredits;
    }

    public void setCreditsUnit(CreditsUnit credits) {
        this.mCredits = credits;
    }

    public GenreUnit getGenreUnit() {
        return mGenre;
    }

    public void setGenreUnit(GenreUnit genre) {
        this.mGenre = genre;
    }

    /**
     * Identity is the URI, so two instances with the same URI count as the same object for
     * whatever ItvObject uses this id for.
     */
    @Override
    protected String getUniqueId() {
        return getUri();
    }

    @Override
    public PurchasableUnit getPurchasableUnit() {
        return mPurchasable;
    }

    @Override
    public void setPurchasableUnit(PurchasableUnit purchasable) {
        this.mPurchasable = purchasable;
    }

    /**
     * The original air date, repeat flag, episodic flag and season and series URIs all come from
     * the program unit, not from the asset or episodic units.
     */
    @Override
    public String getOriginalAirDate() {
        return getTvProgramUnit().getOriginalAirDate();
    }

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

    /**
     * Only the ten units are written. The trickplay flag, the season details and the cached season
     * and metadata objects are lost across a Parcel round trip.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // unit implementations are currently Parcelable
        out.writeParcelable(mParental, flags);
        out.writeParcelable(mCommonInfo, flags);
        out.writeParcelable(mTvProgram, flags);
        out.writeParcelable(mTvAsset, flags);
        out.writeParcelable(mEpisodic, flags);
        out.writeParcelable(mVideoDetails, flags);
        out.writeParcelable(mPlayable, flags);
        out.writeParcelable(mGenre, flags);
        out.writeParcelable(mCredits, flags);
        out.writeParcelable(mPurchasable, flags);
    }

    /**
     * The result is cached only when the asset unit returns a non-null object; a null result is
     * fetched again on the next call. On first build, the title is replaced with this program's
     * title. Parental rules are derived from this entry's unit using the season's own type. When
     * isPpv is true, the URI is rewritten to the PPV live season URL.
     */
    public CommonInfo getSeasonObject() {
        if (mSeasonObject == null) {
            mSeasonObject = mTvAsset.getSeasonObject();
            if (mSeasonObject != null) {
                mSeasonObject.setTitle(getTitle());
                mSeasonObject.setParentallyRestrictedUnit(
                        new ParentallyRestrictedImpl(
                                mSeasonObject.getType(), getParentallyRestrictedUnit()));
                if (isPpv()) {
                    mSeasonObject.setUri(Ppv.Companion.getPpvLiveSeasonUrl(mSeasonObject.getUri()));
                }
            }
        }
        return mSeasonObject;
    }

    /**
     * Built and cached the same way as getSeasonObject, but the title prefers a non-empty episode
     * title and falls back to the program title. The episode title is expected to be non-null,
     * because isEmpty is called on it directly. PPV entries get the PPV live episode URL instead
     * of the season URL.
     */
    public CommonInfo getMetadataObject() {
        if (mMetadataObject == null) {
            mMetadataObject = mTvAsset.getMetadataObject();
            if (mMetadataObject != null) {
                mMetadataObject.setParentallyRestrictedUnit(
                        new ParentallyRestrictedImpl(mMetadataObject.getType(), getParentallyRestrictedUnit()));
                if (!getEpisodeTitle().isEmpty()) {
                    mMetadataObject.setTitle(getEpisodeTitle());
                } else {
                    mMetadataObject.setTitle(getTitle());
                }
                if (isPpv()) {
                    mMetadataObject.setUri(Ppv.Companion.getPpvLiveEpisodeUrl(mMetadataObject.getUri()));
                }
            }
        }
        return mMetadataObject;
    }

    @Override
    public long getStartDateTime() {
        return mTvProgram.getStartDateTime();
    }

    /**
     * Read from the video details unit. Both it and the program unit are mapped from the same
     * duration field.
     */
    @Override
    public int getDuration() {
        return mVideoDetails.getDuration();
    }

    @Override
    public long getEndDateTime() {
        return mTvProgram.getEndDateTime();
    }

    @Override
    public ImageUsage getDefaultImageUsage() {
        return ImageUsage.DETAILS;
    }

    @Override
    public boolean isTrickplayAllowed() {
        return trickplay;
    }

    /**
     * Returns a new ItvPlayableObject wrapping this entry, not another ItvTvAssetObject.
     */
    @Override
    public Playable clone() {
        return new ItvPlayableObject(this);
    }

    @Override
    public boolean isTechnicallyPlayable() {
        return isPlayableDirectly();
    }

    @Override
    public String getPlayableId() {
        return mPlayable.getPlayableId();
    }

    /**
     * Chooses the entitlement by time. Once the end is reached, catch-up TV is needed; while
     * running, restart TV is needed; in the future, it returns true. Example with start 1000 and
     * end 2000: a clock of 2000 checks catch-up, 1500 checks restart, and 500 returns true.
     */
    private boolean isPlaybackServiceEnabled() {
        long currentTime = System.currentTimeMillis();
        if (currentTime >= getEndDateTime()) {
            return ItvSession.getInstance().getSessionData().hasCatchupTV();
        } else if (currentTime <= getEndDateTime() &&
                currentTime >= getStartDateTime()) {
            return ItvSession.getInstance().getSessionData().hasRestartTv();
        } else {
            return true;
        }
    }

    /**
     * While the program has not yet ended and a channel is known, the channel's playability
     * decides. Otherwise the result is true if the global ItvCommonObject.isPlaybackDisabled flag
     * is set or the playable unit reports that it is playable.
     */
    public boolean isPlayableDirectly() {
        if (getEndDateTime() > System.currentTimeMillis() && getChannel() != null) {
            return getChannel().isTechnicallyPlayable();
        }
        return ItvCommonObject.isPlaybackDisabled|| mPlayable.isTechnicallyPlayable();
    }

    /**
     * Takes the first entry, in array order, whose cuTvUrl contains ".m3u8". It turns that entry
     * into one HLS resource, appends it, and returns true right away, so later entries are
     * ignored. A null array or no matching entry returns false and adds nothing.
     */
    private boolean parseSinglePlaybackUrl(JSONArray catchupTvAsset) {
        if (catchupTvAsset == null) {
            return false;
        }
        int length = catchupTvAsset.length();
        for (int i = 0; i < length; i++) {
            // An entry that cannot be read as a JSON object throws JSONException. The empty catch
            // skips it, and the loop moves on to the next index.
            try {
                JSONObject object = catchupTvAsset.getJSONObject(i);
                if (object.has("cuTvUrl")) {
                    String cuTvUrl = object.optString("cuTvUrl");
                    if (cuTvUrl.contains(".m3u8")) {

                        // Left null when the key is absent, so the resource can tell "not stated"
                        // apart from an explicit true or false.
                        Boolean encrypted = null;
                        if (object.has("encrypted")) {
                            encrypted = object.optBoolean("encrypted");
                        }

                        // Stays null when the encryption key is absent. The "None" fallback is
                        // passed only after has() has confirmed the key exists.
                        String encryption = null;
                        if (object.has("encryption")) {
                            encryption = object.optString("encryption", "None");
                        }

                        // optInt yields 0 when padIn or padOut is missing or not numeric. The
                        // protocol is always HLS, because only .m3u8 URLs reach this point.
                        PlayableResourceImpl pResource =
                                new PlayableResourceImpl(
                                        encrypted, PlayableResource.Protocol.HLS,
                                        cuTvUrl, "", encryption,
                                        object.optInt("padIn"),
                                        object.optInt("padOut"), false);

                        // Appends to the list the playable unit returns, so that unit is changed
                        // in place rather than replaced.
                        mPlayable.getMultiplePlayableResources().add(pResource);

                        return true;
                    }
                }
            } catch (JSONException e) {
            }
        }
        return false;
    }

    public ItvTvSeasonObject getSeasonDetails() {
        return mSeasonDetails;
    }

    public void setSeasonDetails(ItvTvSeasonObject mSeasonDetails) {
        this.mSeasonDetails = mSeasonDetails;
    }

    /**
     * Both conditions must hold: PPV must be enabled in the session's PPV controller, and the
     * channel must be non-null with type PPV. A missing channel gives false.
     */
    private boolean isPpv() {
        if (ItvSession.getInstance().getPpvController().isPpvEnabled()) {
            TvChannel channel = getChannel();
            return channel != null && channel.getChannelType() == TvChannelUnit.ChannelType.PPV;
        }
        return false;
    }
}

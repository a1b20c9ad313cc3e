/*
 * Models one network recording parsed from a recording-server JSON node as a playable, parcelable
 * TV item. The data is split into per-aspect units (parental, common info, programme, episodic,
 * asset, video details, credits, genre, playable, recording). The JSON constructor builds each
 * unit through a shared response mapper. That mapper turns server field names and raw strings (ISO
 * dates, bookmark times, protocolInfo) into unit values. When a matching EPG schedule is attached
 * through setSchedule, its units replace most of the parsed ones, and an untouched copy of the
 * parsed common info is kept for analytics.
 */
package com.vallenex.android.remotescheduler;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vallenex.android.BaseResponseDataMapper;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvObject;
import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.R;
import com.vallenex.android.backoffice.CreditsFactory;
import com.vallenex.android.backoffice.GenreFactory;
import com.vallenex.android.backoffice.tv.ItvProgramObject;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.constants.ScheduleStatus;
import com.vallenex.android.constants.Task;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.CreditsUnit;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.EpisodicUnit;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvAssetUnit;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvProgramUnit;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.interfaces.TvRecordingUnit;
import com.vallenex.android.interfaces.VideoDetailsUnit;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.CreditsImpl;
import com.vallenex.android.interfaces.impl.EpisodicImpl;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.interfaces.impl.PlayableResourceImpl;
import com.vallenex.android.interfaces.impl.TvAssetImpl;
import com.vallenex.android.interfaces.impl.TvProgramImpl;
import com.vallenex.android.interfaces.impl.TvRecordingImpl;
import com.vallenex.android.interfaces.impl.VideoDetailsImpl;
import com.vallenex.android.utils.ItvLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Most interface methods forward to one of the unit fields. getUri, the start, end and duration
 * getters, and logInfo's recording block all read mTvRecording, so that unit must be set before
 * they are called.
 */
public class RecAsset extends ItvObject implements Parcelable, TvRecording, Playable {

    /**
     * Rebuilds instances by passing the parcel to the package-private Parcel constructor, which
     * reads the fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<RecAsset> CREATOR = new Parcelable.Creator<RecAsset>() {
        @Override
        public RecAsset createFromParcel(Parcel source) {
            return new RecAsset(source);
        }

        @Override
        public RecAsset[] newArray(int size) {
            return new RecAsset[size];
        }
    };
    /**
     * Shared pool of ISO-8601 parsers with the root locale. The date transformation in the
     * response mapper borrows one for each non-empty date string and returns it afterwards.
     */
    protected static final DateFormatPool ISO8601_FORMAT = new DateFormatPool("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
    /**
     * Pool of "HH:mm:ss" parsers in the default locale, used to turn bookmark positions into
     * seconds.
     */
    private static final DateFormatPool BOOKMARK_FORMAT = new DateFormatPool("HH:mm:ss") {

        // The zone is applied to every format on take, so a parsed time of day maps straight to
        // milliseconds since midnight with no local offset.
        private final TimeZone utc = TimeZone.getTimeZone("UTC");

        // Overrides take so that newly created and recycled formats alike leave with the UTC zone
        // set.
        @Override
        public synchronized DateFormat take() {
            DateFormat format = super.take();
            format.setTimeZone(utc);
            return format;
        }
    };
    /**
     * One mapper instance is shared by every RecAsset built through the two-argument JSON
     * constructor.
     */
    private static final ResponseDataMapper RESP_MAPPER = new RecAssetResponseMapper();
    private static final String TAG = "RecAsset";
    /**
     * Set once in each constructor: from JSON (0 when absent or not a number), from the parcel, or
     * from the copied asset.
     */
    private final long mProgramStartTime;
    private ParentallyRestrictedUnit mParental;
    private TvProgramUnit mTvProgram;
    private EpisodicUnit mEpisodic;
    private TvAssetUnit mTvAsset;
    private VideoDetailsUnit mVideoDetails;
    private CreditsUnit mCredits;
    private GenreUnit mGenre;
    /**
     * Attached EPG programme. It stays null until setSchedule is called, and logInfo and
     * writeToParcel handle the null case.
     */
    private TvProgram mSchedule;
    /**
     * Common info exactly as parsed from the recording server. setSchedule replaces mCommonInfo
     * but never this field, so analytics for local recordings can still read the server values.
     */
    private CommonInfoUnit mRSCommonInfo;
    protected TvRecordingUnit mTvRecording;
    protected CommonInfoUnit mCommonInfo;
    private PlayableUnit mPlayable;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field. The schedule is not passed through setSchedule here, so
     * the parcelled units are kept as they were written.
     */
    RecAsset(Parcel in) {
        mParental = (ParentallyRestrictedUnit) in.readParcelable(ParentallyRestrictedImpl.class.getClassLoader());
        mCommonInfo = (CommonInfoUnit) in.readParcelable(CommonInfoImpl.class.getClassLoader());
        mRSCommonInfo = (CommonInfoUnit) in.readParcelable(CommonInfoImpl.class.getClassLoader());
        mTvProgram = (TvProgramUnit) in.readParcelable(TvProgramImpl.class.getClassLoader());
        mEpisodic = (EpisodicUnit) in.readParcelable(EpisodicImpl.class.getClassLoader());
        mVideoDetails = (VideoDetailsUnit) in.readParcelable(VideoDetailsImpl.class.getClassLoader());
        mCredits = (CreditsUnit) in.readParcelable(CreditsImpl.class.getClassLoader());
        mGenre = (GenreUnit) in.readParcelable(GenreImpl.class.getClassLoader());
        mPlayable = (PlayableUnit) in.readParcelable(PlayableImpl.class.getClassLoader());
        mTvAsset = (TvAssetUnit) in.readParcelable(TvAssetImpl.class.getClassLoader());
        mTvRecording = (TvRecordingUnit) in.readParcelable(TvRecordingImpl.class.getClassLoader());
        mSchedule = (TvProgram) in.readParcelable(ItvProgramObject.class.getClassLoader());
        // The long comes last because it was written after all the parcelables.
        mProgramStartTime = in.readLong();
    }

    @Override
    public PlayableUnit getPlayableUnit() {
        return mPlayable;
    }

    @Override
    public void setPlayableUnit(PlayableUnit playable) {
        mPlayable = playable;
    }

    @Override
    protected String getUniqueId() {
        return getUri();
    }

    /**
     * Logs each unit that is non-null, then derived values and a few key fields of the episodic,
     * recording and schedule units, all at verbose level with the caller's tag and prefix.
     */
    @Override
    public void logInfo(String tag, String prefix) {
        if (mParental != null) {
            ItvLog.v(tag, prefix + " mParental: " + mParental);
        }

        if (mCommonInfo != null) {
            ItvLog.v(tag, prefix + " mCommonInfo: " + mCommonInfo);
        }

        if (mRSCommonInfo != null) {
            ItvLog.v(tag, prefix + " mRSCommonInfo: " + mRSCommonInfo);
        }

        if (mTvProgram != null) {
            ItvLog.v(tag, prefix + " mTvProgram: " + mTvProgram);
        }

        if (mEpisodic != null) {
            ItvLog.v(tag, prefix + " mEpisodic: " + mEpisodic);
        }

        if (mVideoDetails != null) {
            ItvLog.v(tag, prefix + " mVideoDetails: " + mVideoDetails);
        }

        if (mCredits != null) {
            ItvLog.v(tag, prefix + " mCredits: " + mCredits);
        }

        if (mGenre != null) {
            ItvLog.v(tag, prefix + " mGenre: " + mGenre);
        }

        if (mPlayable != null) {
            ItvLog.v(tag, prefix + " mPlayable: " + mPlayable);
        }

        if (mTvAsset != null) {
            ItvLog.v(tag, prefix + " mTvAsset: " + mTvAsset);
        }

        if (mTvRecording != null) {
            ItvLog.v(tag, prefix + " mTvRecording: " + mTvRecording);
        }

        if (mSchedule != null) {
            ItvLog.v(tag, prefix + " mSchedule: " + mSchedule);
        }

        ItvLog.v(tag, prefix + " mProgramStartTime: " + mProgramStartTime);

        // These getters are called unconditionally; getUri and getUniqueId read mTvRecording, so a
        // null recording unit would throw here.
        ItvLog.v(tag, prefix + " getTitle(): " + getTitle());
        ItvLog.v(tag, prefix + " getType(): " + getType());
        ItvLog.v(tag, prefix + " getUri(): " + getUri());
        ItvLog.v(tag, prefix + " getUuid(): " + getUuid());
        ItvLog.v(tag, prefix + " getUniqueId(): " + getUniqueId());

        if (mEpisodic != null) {
            ItvLog.v(tag, prefix + " mEpisodic.getSeasonNumber(): " + mEpisodic.getSeasonNumber());
            ItvLog.v(tag, prefix + " mEpisodic.getEpisodeNumber(): " + mEpisodic.getEpisodeNumber());
            ItvLog.v(tag, prefix + " mEpisodic.getEpisodeTitle(): " + mEpisodic.getEpisodeTitle());
        }

        if (mTvRecording != null) {
            ItvLog.v(tag, prefix + " mTvRecording.getRecordingUri(): " + mTvRecording.getRecordingUri());
            ItvLog.v(tag, prefix + " mTvRecording.getRecScheduleId(): " + mTvRecording.getRecScheduleId());
            ItvLog.v(tag, prefix + " mTvRecording.getSeriesId(): " + mTvRecording.getSeriesId());
            ItvLog.v(tag, prefix + " mTvRecording.getAdditionalStatusInfo(): " + mTvRecording.getAdditionalStatusInfo());
        }

        if (mSchedule != null) {
            ItvLog.v(tag, prefix + " mSchedule.getTitle(): " + mSchedule.getTitle());
            ItvLog.v(tag, prefix + " mSchedule.isCurrentlyRunning(): " + mSchedule.isCurrentlyRunning());
            ItvLog.v(tag, prefix + " mSchedule.getContentId(): " + mSchedule.getContentId());
            ItvLog.v(tag, prefix + " mSchedule.getScheduleType(): " + mSchedule.getScheduleType());
        }
    }

    /**
     * Builds a new object for each unit by passing the other asset's unit to that unit type's copy
     * constructor, including the raw server common info.
     */
    public RecAsset(RecAsset other) {
        super();
        mParental = new ParentallyRestrictedImpl(other.getParentallyRestrictedUnit());
        mCommonInfo = new CommonInfoImpl(other.getCommonInfoUnit());
        mRSCommonInfo = new CommonInfoImpl(other.getRSCommonInfoUnit());
        mTvProgram = new TvProgramImpl(other.getTvProgramUnit());
        mEpisodic = new EpisodicImpl(other.getEpisodicUnit());
        mTvAsset = new TvAssetImpl(other.getTvAssetUnit());
        mVideoDetails = new VideoDetailsImpl(other.getVideoDetailsUnit());
        mTvRecording = new TvRecordingImpl(other.getTvRecordingUnit());
        mCredits = new CreditsImpl(other.getCreditsUnit());
        mGenre = new GenreImpl(other.getGenreUnit());
        mPlayable = new PlayableImpl(other.getPlayableUnit());
        mProgramStartTime = other.getProgramStartTime();
        // If the source has a schedule, it is applied through setSchedule, which overwrites the
        // parental, common info, programme and other units just copied with values derived from
        // that schedule.
        TvProgram sched = other.getSchedule();
        if (sched != null) {
            setSchedule(sched);
        }
    }

    /**
     * Parses with the single-recording type and the shared RecAsset response mapper.
     */
    public RecAsset(ItvJSONParser<?> parser, JSONObject nodeJson) throws InstantiationException {
        this(parser, nodeJson, ItvObjectType.SINGLE_RECORDING, RESP_MAPPER);
    }

    /**
     * Each unit reads its own fields from nodeJson through resp_mapper. Credits and genre come
     * from factories that take only the parser and node. After parsing, the playable resources are
     * normalised and the schedule status is set from them.
     */
    public RecAsset(ItvJSONParser<?> parser, JSONObject nodeJson, ItvObjectType type, ResponseDataMapper resp_mapper) {
        super(parser, nodeJson);
        mParental = new ParentallyRestrictedImpl(type, resp_mapper, parser, nodeJson);
        // Both fields start as the same instance. They diverge only when setSchedule later
        // installs a new common info object.
        mRSCommonInfo = mCommonInfo = new CommonInfoImpl(resp_mapper, parser, nodeJson);
        mTvProgram = new TvProgramImpl(resp_mapper, parser, nodeJson);
        mEpisodic = new EpisodicImpl(resp_mapper, parser, nodeJson);
        mTvAsset = new TvAssetImpl(resp_mapper, parser, nodeJson);
        mVideoDetails = new VideoDetailsImpl(resp_mapper, parser, nodeJson);
        mTvRecording = new TvRecordingImpl(resp_mapper, parser, nodeJson);
        mPlayable = new PlayableImpl(resp_mapper, parser, nodeJson);
        mCredits = CreditsFactory.newUnit(parser, nodeJson);
        mGenre = GenreFactory.newUnit(parser, nodeJson);

        // optString yields an empty string for a missing key, and Long.valueOf then throws. A
        // missing, empty or non-numeric programStartTime therefore leaves 0; "1700" gives 1700.
        long programStartTimeTmp = 0;
        try {
            programStartTimeTmp = Long.valueOf(nodeJson.optString("programStartTime"));
        } catch (NumberFormatException e) {
            //NOOP
        }
        mProgramStartTime = programStartTimeTmp;
        // Runs only when the node carries a "resources" entry; without it the status is left
        // unchanged.
        if (parser.has(nodeJson, "resources")) {
            boolean hasPlaybackUrl = false;
            // Edits the list obtained from the playable unit. Replacements are gathered separately
            // and appended after the loop, because adding while iterating would break the
            // iterator.
            ArrayList<PlayableResource> resources = mPlayable.getMultiplePlayableResources();
            ArrayList<PlayableResource> newResources = null;
            // Relabelled resources are removed and re-added at the end, so their position changes.
            // For example, [A (url ends .m3u8, protocol DASH), B (HLS, http url)] becomes [B, A'
            // (HLS)].
            Iterator<PlayableResource> iterator = resources.iterator();
            while (iterator.hasNext()) {
                PlayableResource resource = iterator.next();
                if (resource.hasPlaybackUrl()) {
                    hasPlaybackUrl = true;
                    // re-label resources whose protocol does not match their playback url
                    PlayableResource newResource = null;
                    // A URL containing ".m3u8" is treated as HLS whatever protocol the server
                    // declared. Every other field of the resource is copied unchanged.
                    if (resource.getPlaybackUrl().contains(".m3u8") && resource.getPlayableProtocol() != PlayableResource.Protocol.HLS) {
                        newResource = new PlayableResourceImpl(Boolean.valueOf(resource.isEncrypted()),
                                PlayableResource.Protocol.HLS, resource.getPlaybackUrl(), resource.getAnalyticsSubObjectId(),
                                resource.getEncryptionType(), resource.getPadin(), resource.getPadout(),
                                resource.getStartOffset(), resource.getEndOffset(), resource.isPCA(), resource.getPlaybackUrl());
                    } else if (resource.getPlayableProtocol() == PlayableResource.Protocol.HLS && !resource.getPlaybackUrl().startsWith("http")) {
                        // An HLS resource whose URL does not start with "http" is rebuilt with
                        // protocol UNKNOWN. This branch is checked only when the first one did not
                        // match.
                        newResource = new PlayableResourceImpl(Boolean.valueOf(resource.isEncrypted()),
                                PlayableResource.Protocol.UNKNOWN, resource.getPlaybackUrl(), resource.getAnalyticsSubObjectId(),
                                resource.getEncryptionType(), resource.getPadin(), resource.getPadout(),
                                resource.getStartOffset(), resource.getEndOffset(), resource.isPCA(), resource.getPlaybackUrl());
                    }
                    // Resources without a playback URL, or already consistent, are left in place
                    // untouched.
                    if (newResource != null) {
                        iterator.remove();
                        if (newResources == null) {
                            newResources = new ArrayList<PlayableResource>();
                        }
                        newResources.add(newResource);
                    }
                }
            }
            if (newResources != null) {
                resources.addAll(newResources);
            }
            // One resource with a playback URL is enough for ASSET_INGESTED. An empty list, or one
            // with no URLs, gives ASSET_FAILED.
            if (hasPlaybackUrl) {
                setStatus(ScheduleStatus.ASSET_INGESTED);
            } else {
                setStatus(ScheduleStatus.ASSET_FAILED);
            }
        }
    }

    @Override
    public void scheduleForRecording(Task task) {
        //do nothing in this impl
        return;
    }

    /**
     * The write order here is the contract the Parcel constructor reads back; keep both in step
     * when adding or reordering fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mParental, flags);
        dest.writeParcelable(mCommonInfo, flags);
        dest.writeParcelable(mRSCommonInfo, flags);
        dest.writeParcelable(mTvProgram, flags);
        dest.writeParcelable(mEpisodic, flags);
        dest.writeParcelable(mVideoDetails, flags);
        dest.writeParcelable(mCredits, flags);
        dest.writeParcelable(mGenre, flags);
        dest.writeParcelable(mPlayable, flags);
        dest.writeParcelable(mTvAsset, flags);
        dest.writeParcelable(mTvRecording, flags);
        dest.writeParcelable(mSchedule, flags);
        dest.writeLong(mProgramStartTime);
    }

    @Override
    public TvRecordingUnit getTvRecordingUnit() {
        return mTvRecording;
    }

    @Override
    public void setTvRecordingUnit(TvRecordingUnit unit) {
        mTvRecording =  unit;
    }

    @Override
    public TvAssetUnit getTvAssetUnit() {
        return mTvAsset;
    }

    @Override
    public void setTvAssetUnit(TvAssetUnit unit) {
        mTvAsset = unit;
    }

    @Override
    public TvProgramUnit getTvProgramUnit() {
        return mTvProgram;
    }

    @Override
    public void setTvProgramUnit(TvProgramUnit tvProgram) {
        mTvProgram = tvProgram;
    }

    @Override
    public VideoDetailsUnit getVideoDetailsUnit() {
        return mVideoDetails;
    }

    @Override
    public void setVideoDetailsUnit(VideoDetailsUnit volume) {
        mVideoDetails = volume;
    }

    private CommonInfoUnit getRSCommonInfoUnit() {
        return mRSCommonInfo;
    }

    @Override
    public CommonInfoUnit getCommonInfoUnit() {
        return mCommonInfo;
    }

    @Override
    public void setCommonInfo(CommonInfoUnit commonInfo) {
        mCommonInfo = commonInfo;
    }

    @Override
    @Deprecated
    public void setUri(String uri) {
        //TODO this is deprecated
    }

    /**
     * Reads straight from the recording unit; setUri does not affect the result.
     */
    @Override
    public String getUri() {
        return mTvRecording.getRecordingUri();
    }

    @Override
    public ImageUsage getDefaultImageUsage() {
        return ImageUsage.DETAILS;
    }

    /**
     * Here getExternalSourceType returns NETWORK_RECORDING, so unless a subclass overrides it the
     * id comes from the default playable resource. If there is no default resource, the result is
     * "". The LOCAL_RECORDING branch reads the raw server common info instead.
     */
    @Override
    public String getAnalyticsSubObjectId() {
        return getExternalSourceType() == ExternalSourceType.LOCAL_RECORDING ?
                mRSCommonInfo.getAnalyticsSubObjectId() : mPlayable.getDefaultPlayableResource() != null ?
                mPlayable.getDefaultPlayableResource().getAnalyticsSubObjectId() : "";
    }

    @Override
    public ExternalSourceType getExternalSourceType() {
        return ExternalSourceType.NETWORK_RECORDING;
    }

    /**
     * Returns an ItvPlayableObject built from this asset, not a RecAsset, so callers cannot cast
     * the result back.
     */
    @Override
    public Playable clone() {
        return new ItvPlayableObject(this);
    }

    @Override
    public CreditsUnit getCreditsUnit() {
        return mCredits;
    }

    @Override
    public void setCreditsUnit(CreditsUnit credits) {
        mCredits = credits;
    }

    @Override
    public EpisodicUnit getEpisodicUnit() {
        return mEpisodic;
    }

    @Override
    public void setEpisodicUnit(EpisodicUnit episodic) {
        mEpisodic = episodic;
    }

    @Override
    public GenreUnit getGenreUnit() {
        return mGenre;
    }

    @Override
    public void setGenreUnit(GenreUnit genre) {
        mGenre = genre;
    }

    @Override
    public ParentallyRestrictedUnit getParentallyRestrictedUnit() {
        return mParental;
    }

    @Override
    public void setParentallyRestrictedUnit(ParentallyRestrictedUnit parentalUnit) {
        mParental = parentalUnit;
    }

    @Override
    public ItvObjectType getType() {
        return ItvObjectType.SINGLE_RECORDING;
    }

    @Override
    public TvProgram getSchedule() {
        return mSchedule;
    }

    /**
     * Requires a non-null schedule, since its units are read straight away. The parental and
     * common info units are wrapped in new objects; the programme, credits, episodic, asset, video
     * details and genre units are assigned as the schedule returns them. mRSCommonInfo and
     * mTvRecording are left alone.
     */
    @Override
    public void setSchedule(TvProgram schedule) {
        ItvLog.d(TAG, "setting schedule TvProgram for " + getTitle());
        mSchedule = schedule;
        // The restriction is rebuilt with this asset's own type, SINGLE_RECORDING, rather than the
        // schedule's type.
        setParentallyRestrictedUnit(new ParentallyRestrictedImpl(getType(), schedule.getParentallyRestrictedUnit()));
        setCommonInfo(new CommonInfoImpl(schedule.getCommonInfoUnit()));

        setTvProgramUnit(schedule.getTvProgramUnit());

        // Optional units are taken only when the schedule implements the matching interface;
        // otherwise the values parsed from the recording server stay.
        if (schedule instanceof TvAsset) {
            setCreditsUnit(((TvAsset) schedule).getCreditsUnit());
        }

        if (schedule instanceof Episodic) {
            setEpisodicUnit(((Episodic) schedule).getEpisodicUnit());
        }

        if (schedule instanceof TvAsset) {
            ItvLog.d(TAG, "setting schedule TvAsset for " + getTitle());
            TvAsset tvAsset = (TvAsset) schedule;
            setCreditsUnit(tvAsset.getCreditsUnit());
            setTvAssetUnit(tvAsset.getTvAssetUnit());
            setVideoDetailsUnit(tvAsset.getVideoDetailsUnit());
        }


        if (schedule instanceof Genre) {
            setGenreUnit(((Genre) schedule).getGenreUnit());
        }
    }

    /**
     * Start, end and duration describe the recording itself, so they come from the recording unit
     * even after a schedule is attached.
     */
    @Override
    public long getStartDateTime() {
        return mTvRecording.getStartDateTime();
    }

    @Override
    public int getDuration() {
        return mTvRecording.getDuration();
    }

    @Override
    public long getEndDateTime() {
        return mTvRecording.getEndDateTime();
    }

    @Override
    public Task isScheduled() {
        return Task.UNSCHEDULED;
    }

    @Override
    public boolean isTask() {
        return false;
    }

    @Override
    public long getExpiresDateTime() {
        return -1;
    }

    @Override
    public String getExpiresDateTimeString() {
        return "";
    }

    @Override
    public boolean isExpired(long now) {
        return false;
    }

    @Override
    public boolean isBookmarkSupported() {
        return true;
    }

    @Override
    public boolean isTrickplayAllowed() {
        return true;
    }

    /**
     * These programme queries go through getTvProgramUnit, so after setSchedule they reflect the
     * EPG programme rather than the parsed JSON.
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

    @Override
    public String getOriginalAirDate() {
        return getTvProgramUnit().getOriginalAirDate();
    }

    public long getProgramStartTime() {
        return mProgramStartTime;
    }

    /**
     * Requires a non-null string. Each ";" part is cut at its last ":", and only key=value pairs
     * with exactly one "=" are kept; a repeated key keeps its last value. For example,
     * "http-get:*:video:protocol=HLS;encryption=AES" gives {protocol=HLS, encryption=AES}.
     */
    public static Map<String, String> parseProtocolInfo(String protocolInfo) {
        Map<String, String> map = new HashMap<String, String>();
        String[] info = protocolInfo.split(";"); //multiple
        for (String infoRaw : info) {
            String[] infoPiecePrime = infoRaw.split(":");
            // Keeping only the last colon segment drops any leading colon-separated prefix, such
            // as "a:b:key=v" becoming "key=v".
            String[] infoPiece = infoPiecePrime[infoPiecePrime.length - 1].split("=");
            // Parts like "flag" or "a=b=c" do not split into two pieces and are skipped silently.
            if (infoPiece.length == 2) {
                map.put(infoPiece[0], infoPiece[1]);
            }
        }
        return map;
    }

    /**
     * Does nothing when there is no default playable resource.
     */
    public void setAnalyticsSubobjectId(String id) {
        if (mPlayable.getDefaultPlayableResource() != null) {
            mPlayable.getDefaultPlayableResource().setAnalyticsSubobjectId(id);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A stack of reusable DateFormat objects, since one SimpleDateFormat must not be used by two
     * threads at once. take and recycle are synchronized, and a borrowed format belongs to its
     * caller until it is recycled.
     */
    protected static class DateFormatPool extends ArrayList<DateFormat> {

        private final String mFormat;
        private final Locale mLocale;

        private DateFormatPool(String format) {
            this(format, Locale.getDefault());
        }

        private DateFormatPool(String format, Locale locale) {
            mFormat = format;
            mLocale = locale;
        }

        /**
         * Pops the most recently recycled format, or builds a new one from the stored pattern and
         * locale when the pool is empty. The pool has no upper bound.
         */
        public synchronized DateFormat take() {
            int size = size();
            if (size == 0) {
                return new SimpleDateFormat(mFormat, mLocale);
            }
            return remove(size - 1);
        }

        public synchronized void recycle(DateFormat format) {
            add(format);
        }

    }

    /**
     * Maps unit field keys to the JSON field names of the recording-server response and registers
     * value transformations for fields needing conversion.
     */
    protected static class RecAssetResponseMapper extends BaseResponseDataMapper {

        @Override
        public void initResponseMap(HashMap<String, String[]> map) {
            map.put("ParentalyRestricted.rating_data", new String[]{"parentalLevel"});

            map.put("CommonInfoUnit.title", new String[]{"title"});
            // An empty or missing title is replaced by the app's localized "no title" string.
            setTransformation("CommonInfoUnit.title", new ResponseDataMapper.ValueTransformation<String, String>("", "") {
                @Override
                public String transform(String value) {
                    return TextUtils.isEmpty(value) ? ItvFusionApp.getInstance().getString(R.string.no_title) : value;
                }
            });

            map.put("CommonInfoUnit.description", new String[]{"description"});
            map.put("CommonInfoUnit.content_id", new String[]{"programId"});
            map.put("CommonInfoUnit.analytics_sub_object_id", new String[]{"id"});
            map.put("CommonInfoUnit.external_id", new String[]{"externalId"});

            // This key lists two source fields rather than one; how they are combined is up to the
            // base mapper.
            map.put("TvProgramUnit.channel_id", new String[]{"scheduledChannelId", "id"});

            map.put("Episodic.episode_title", new String[]{"epizodeTitle"});
            map.put("Episodic.season_number", new String[]{"seasonNumber"});

            map.put("TvRecordingsUnit.id", new String[]{"id"});
            map.put("TvRecordingUnit.series_id", new String[]{"seriesId"});
            map.put("TvRecordingsUnit.rec_schedule_id", new String[]{"recordScheduleID"});
            map.put("TvRecordingUnit.series_info", new String[]{"additionalStatusInfo"});
            map.put("TvRecordingUnit.enabled_state", new String[]{"state"});
            map.put("TvRecordingUnit.status", new String[]{"writeStatus"});
            map.put("TvRecordingUnit.srs_task_id", new String[]{"srsRecordTaskID"});
            map.put("TvRecordingUnit.duration", new String[]{"duration"});
            map.put("TvRecordingUnit.recording_duration", new String[]{"recordedDuration"});
            map.put("TvRecordingUnit.start_date_time", new String[]{"startTime"});
            map.put("TvRecordingUnit.schedule_start_date_time", new String[]{"scheduledStartTime"});
            map.put("TvRecordingUnit.uuid", new String[]{"memorizedEpgId"});

            map.put("VideoDetailsUnit.year", new String[]{"year"});

            map.put("PlayableUnit.position", new String[]{"lastPlaybackPosition"});
            map.put("PlayableUnit.analytics_object_id", new String[]{"scheduledChannelId", "id"});
            map.put("PlayableUnit.playable_id", new String[]{"id"});

            // The resource keys below are read against each entry of the "resources" array.
            // Encryption and protocol both come from the same protocolInfo field, through
            // different transformations.
            map.put("PlayableUnit.multiple_playback_resources", new String[]{"resources"});
            map.put("PlayableUnit.denied_platforms", new String[]{"playback_blocking_rule"});

            map.put("PlayableResource.resource_encryption", new String[]{"protocolInfo"});
            map.put("PlayableResource.resource_playback_url", new String[]{"url"});
            map.put("PlayableResource.resource_protocol", new String[]{"protocolInfo"});
            map.put("PlayableResource.resource_analytics_sub_object_id", new String[]{"relatedAssetId"});
            map.put("PlayableResource.resource_padin", new String[]{"padIn"});
            map.put("PlayableResource.resource_padout", new String[]{"padOut"});
            map.put("PlayableResource.resource_start_offset", new String[]{"startOffset"});
            map.put("PlayableResource.resource_end_offset", new String[]{"endOffset"});

            // Extracts the "encryption" value from protocolInfo and falls back to "None" when the
            // key is absent.
            setTransformation("PlayableResource.resource_encryption", new ResponseDataMapper.ValueTransformation<String, String>("", "None") {
                @Override
                public String transform(String source) {
                    Map<String, String> map = RecAsset.parseProtocolInfo(source);
                    return map.containsKey("encryption") ? map.get("encryption") : "None";
                }
            });

            // Extracts the "protocol" value from protocolInfo, or "" when absent.
            setTransformation("PlayableResource.resource_protocol", new ResponseDataMapper.ValueTransformation<String, String>("", "") {
                @Override
                public String transform(String source) {
                    Map<String, String> map = RecAsset.parseProtocolInfo(source);
                    return map.containsKey("protocol") ? map.get("protocol") : "";
                }
            });

            map.put("PlayableResource.resource_playback_url", new String[]{"url"});

            // A single transformation instance serves both start date fields. An empty string
            // keeps the default 0.
            ResponseDataMapper.ValueTransformation<String, Long> dateTransformation = (new ResponseDataMapper.ValueTransformation<String, Long>("", 0L) {
                @Override
                public Long transform(String source) {
                    long returnValue = defaultValue;
                    if (!source.isEmpty()) {
                        // The format is borrowed from the pool and returned after the try block
                        // whether or not parsing fails.
                        DateFormat isoFormat = ISO8601_FORMAT.take();
                        try {
                            // Any "Z" is rewritten to an explicit "+00:00" offset before parsing
                            // against the "Z" pattern. On failure the default 0 is returned and a
                            // warning is logged.
                            returnValue = isoFormat.parse(source.replace("Z", "+00:00")).getTime();
                        } catch (ParseException e) {
                            ItvLog.w(e.toString(), "failed to parse RecAsset date " + source, e);
                        }
                        ISO8601_FORMAT.recycle(isoFormat);
                    }
                    return returnValue;
                }
            });

            setTransformation("TvRecordingUnit.start_date_time", dateTransformation);
            setTransformation("TvRecordingUnit.schedule_start_date_time", dateTransformation);

            // Converts an "HH:mm:ss" bookmark into whole seconds. For example, "01:30:00" parses
            // to 5,400,000 ms in UTC, which gives 5400; an unparseable string gives 0.
            setTransformation("PlayableUnit.position", new ResponseDataMapper.ValueTransformation<String, Integer>("00:00:00", 0) {
                @Override
                public Integer transform(String source) {
                    int returnValue = defaultValue;
                    DateFormat isoFormat = BOOKMARK_FORMAT.take();
                    try {
                        // Works only because the pool's format is in UTC; with a local zone the
                        // epoch-based milliseconds would be shifted by the zone offset.
                        returnValue = (int) (isoFormat.parse(source).getTime() / 1000L);
                    } catch (ParseException e) {
                        ItvLog.w(e.toString(), "failed to parse RecAsset bookmark " + source, e);
                    }
                    return returnValue;
                }

            });
        }
    }

}

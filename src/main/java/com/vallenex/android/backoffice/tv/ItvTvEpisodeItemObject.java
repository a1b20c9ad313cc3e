/*
 * Models one TV episode item parsed from a JSON object. Parsing is handed to four unit objects:
 * numbered item, parental restriction, common info and available sources. All four share one
 * static response mapper that ties unit keys to JSON names. Most getters forward to these units.
 * Parcelling writes and reads the four units in one fixed order. The URI is computed lazily and
 * rewritten when the session's EPG marks the main channel as PPV, and the details promise is
 * created once per instance on first request.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.BaseResponseDataMapper;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.DetailsPromised;
import com.vallenex.android.interfaces.EpisodeItem;
import com.vallenex.android.interfaces.MultipleAvailableSources;
import com.vallenex.android.interfaces.MultipleAvailableSourcesUnit;
import com.vallenex.android.interfaces.NumberedItemUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.MultipleAvailableSourcesImpl;
import com.vallenex.android.interfaces.impl.NumberedItemImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.utils.async.Promise;

import java.util.HashMap;

import org.json.JSONObject;

public class ItvTvEpisodeItemObject extends ItvObject implements EpisodeItem, DetailsPromised, Parcelable {

    private static final String TAG = ItvTvEpisodeItemObject.class.getSimpleName();
    /**
     * Holds the result of getUri, including any PPV rewrite; null means not yet computed, and
     * setUri resets it to null so the next getUri recomputes.
     */
    private String mUri; // cache uri

    /**
     * Created on the first getDetailsPromise call and reused afterwards; it is not parcelled, so
     * an instance restored from a Parcel builds a new one.
     */
    private Promise<VideoDetails> detailsPromise;

    private ParentallyRestrictedUnit mParental;
    private CommonInfoUnit mCommonInfo;
    private MultipleAvailableSourcesUnit mAvailableSources;
    private NumberedItemUnit mNumberedItem;

    /**
     * Static and shared by every instance; each key of the form "Unit.field" maps to the array of
     * JSON names that the unit implementations look up for that field.
     */
    private static final ResponseDataMapper RESP_MAPPER = new BaseResponseDataMapper() {
        @Override
        public void initResponseMap(HashMap<String, String[]> respMap) {
            // ParentallyRestricted
            respMap.put("ParentalyRestricted.rating_data", new String[]{"parentalLevel"});
            respMap.put("ParentalyRestricted.type", new String[]{"contentType"});
            // CommonInfo
            respMap.put("CommonInfoUnit.uri", new String[]{"uri"});
            respMap.put("CommonInfoUnit.thumbnail", new String[]{"thumbnail"});
            respMap.put("CommonInfoUnit.images", new String[]{"images", "image"});
            respMap.put("CommonInfoUnit.title", new String[]{"title"});
            respMap.put("CommonInfoUnit.content_id", new String[]{"contentId"});
            respMap.put("CommonInfoUnit.reduced_description", new String[]{"reducedDescription"});
            respMap.put("CommonInfoUnit.description", new String[]{"description"});
            // MultipleAvailableSources
            respMap.put("MultipleAvailableSourcesUnit.sources", new String[]{"sources", "source"});
            respMap.put("MultipleAvailableSourcesUnit.main_source_channel_id", new String[]{"channelId"});
            respMap.put("MultipleAvailableSourcesUnit.main_source_start_time", new String[]{"startDateTime"});
            respMap.put("MultipleAvailableSourcesUnit.main_source_duration", new String[]{"duration"});
            // primary source
            respMap.put("MultipleAvailableSourcesUnit.primary_source_content_id", new String[]{"primarySource", "contentId"});
            respMap.put("MultipleAvailableSourcesUnit.primary_source_channel_id", new String[]{"primarySource", "channelId"});
            respMap.put("MultipleAvailableSourcesUnit.primary_source_start_time", new String[]{"primarySource", "startDateTime"});
            respMap.put("MultipleAvailableSourcesUnit.primary_source_duration", new String[]{"primarySource", "duration"});
            respMap.put("MultipleAvailableSourcesUnit.primary_source_catchup_enabled", new String[]{"primarySource", "catchupTv"});
            respMap.put("MultipleAvailableSourcesUnit.primary_source_expires_date_time", new String[]{"primarySource", "catchupTvExpire"});
            //resources
            respMap.put("PlayableUnit.multiple_playback_resources", new String[] {"primarySource", "playbackResources", "resource"});
            respMap.put("PlayableResource.resource_encryption", new String[]{"encryption"});
            respMap.put("PlayableResource.resource_protocol", new String[]{"protocol"});
            respMap.put("PlayableResource.resource_padin", new String[]{"padIn"});
            respMap.put("PlayableResource.resource_padout", new String[]{"padOut"});
            respMap.put("PlayableResource.resource_playback_url", new String[]{"url"});
            // NumberedItem
            respMap.put("NumberedItemUnit.number", new String[]{"number"});
        }
    };

    /**
     * The superclass constructor runs first, then each unit reads its own fields from the same
     * JSON object through the same mapper and parser.
     */
    public ItvTvEpisodeItemObject(ItvJSONParser<?> jsonParser, JSONObject object) {
        super(jsonParser, object);
        mNumberedItem = new NumberedItemImpl(RESP_MAPPER, jsonParser, object);
        mParental = new ParentallyRestrictedImpl(RESP_MAPPER, jsonParser, object);
        mCommonInfo = new CommonInfoImpl(RESP_MAPPER, jsonParser, object);
        mAvailableSources = new MultipleAvailableSourcesImpl(RESP_MAPPER, jsonParser, object);
    }

    /**
     * Reads the four units in exactly the order writeToParcel writes them (parental, common info,
     * sources, numbered); changing one order without the other assigns data to the wrong fields.
     * mUri and detailsPromise start null here.
     */
    protected ItvTvEpisodeItemObject(Parcel in) {
        mParental = in.readParcelable(ParentallyRestrictedImpl.class.getClassLoader());
        mCommonInfo = in.readParcelable(CommonInfoImpl.class.getClassLoader());
        mAvailableSources = in.readParcelable(MultipleAvailableSourcesImpl.class.getClassLoader());
        mNumberedItem = in.readParcelable(NumberedItemImpl.class.getClassLoader());
    }

    @Override
    public int getNumber() {
        return mNumberedItem.getNumber();
    }

    @Override
    public String getNumberAsString(String blank, int padWidth, boolean removeZeros) {
        return mNumberedItem.getNumberAsString(blank, padWidth, removeZeros);
    }

    /**
     * Package-private helper; an empty title counts as no title, and a null from getTitle would
     * throw rather than return false.
     */
    boolean hasTitle() {
        return !getTitle().isEmpty();
    }

    @Override
    public CommonInfoUnit getCommonInfoUnit() {
        return mCommonInfo;
    }

    @Override
    public void setCommonInfo(CommonInfoUnit unit) {
        mCommonInfo = unit;
    }

    /**
     * Images for this item default to the browse usage unless a caller asks for another.
     */
    @Override
    public ImageUsage getDefaultImageUsage() {
        return ImageUsage.BROWSE;
    }

    @Override
    public MultipleAvailableSourcesUnit getMultipleAvailableSourcesUnit() {
        return mAvailableSources;
    }

    @Override
    public void setMultipleAvailableSourcesUnit(MultipleAvailableSourcesUnit unit) {
        mAvailableSources = unit;
    }

    @Override
    public MultipleAvailableSources.Source[] getAvailableSources() {
        return mAvailableSources.getAvailableSources();
    }

    @Override
    public MultipleAvailableSources.MainSource getMainSource() {
        return mAvailableSources.getMainSource();
    }

    @Override
    public ParentallyRestrictedUnit getParentallyRestrictedUnit() {
        return mParental;
    }

    @Override
    public void setParentallyRestrictedUnit(ParentallyRestrictedUnit unit) {
        mParental = unit;
    }

    /**
     * The identity is whatever getUri returns, so for a PPV episode it is the rewritten PPV URL
     * rather than the raw URI.
     */
    @Override
    protected String getUniqueId() {
        return getUri();
    }

    @Override
    public NumberedItemUnit getNumberedItemUnit() {
        return mNumberedItem;
    }

    @Override
    public void setNumberedItemUnit(NumberedItemUnit unit) {
        mNumberedItem = unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the four units are written; the cached URI and details promise are left out and rebuilt
     * lazily after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mParental, flags);
        dest.writeParcelable(mCommonInfo, flags);
        dest.writeParcelable(mAvailableSources, flags);
        dest.writeParcelable(mNumberedItem, flags);
    }

    /**
     * Lets Android rebuild an ItvTvEpisodeItemObject from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Creator<ItvTvEpisodeItemObject> CREATOR = new Creator<ItvTvEpisodeItemObject>() {
        @Override
        public ItvTvEpisodeItemObject createFromParcel(Parcel in) {
            return new ItvTvEpisodeItemObject(in);
        }

        @Override
        public ItvTvEpisodeItemObject[] newArray(int size) {
            return new ItvTvEpisodeItemObject[size];
        }
    };

    /**
     * The first call asks managerHolder.edge to create the promise; later calls return that same
     * promise and ignore the managerHolder they are given.
     */
    @Override
    public Promise<VideoDetails> getDetailsPromise(ManagerHolder managerHolder) {
        if (detailsPromise == null) {
            detailsPromise = managerHolder.edge.createPresentDetailsPromise(this);
        }
        return detailsPromise;
    }

    /**
     * The first call takes the interface's default URI and passes it through
     * Ppv.Companion.getPpvLiveEpisodeUrl when isPpv is true, then caches it. The cache is cleared
     * only by setUri, so later changes to PPV settings or the EPG do not affect a URI that is
     * already cached.
     */
    @Override
    public String getUri() {

        if (mUri == null) {
            String uri = EpisodeItem.super.getUri();

            mUri = isPpv() ? Ppv.Companion.getPpvLiveEpisodeUrl(uri) : uri;
        }

        return mUri;

    }

    /**
     * Clearing the cache before delegating ensures the next getUri applies the PPV check to the
     * new value.
     */
    @Override
    public void setUri(String uri) {
        mUri = null;
        EpisodeItem.super.setUri(uri);
    }

    /**
     * Returns true only when the session's PPV controller is enabled, an EPG is loaded, and the
     * main source's channel id resolves to a channel of type PPV. An unknown channel or a missing
     * EPG gives false.
     */
    private boolean isPpv() {
        ItvSession session = ItvSession.getInstance();
        if (session.getPpvController().isPpvEnabled()) {
            String id = getMainSource().getChannelId();
            if (session.getEpg() != null) {
                TvChannel channel = session.getEpg().getChannelWithId(id);
                return channel != null && channel.getChannelType() == TvChannelUnit.ChannelType.PPV;
            }
        }
        return false;
    }
}

/*
 * Models a TV channel as four parts: common info, playback, channel details and parental rating.
 * The JSON constructor builds each part with one shared mapper that ties part attribute keys to
 * JSON field names. Channels of the EAS type then have every playback resource swapped for a
 * private version, in the same order. Parcelling writes the four parts in a fixed order that the
 * Parcel constructor reads back, and the copy constructor builds new part objects from another
 * channel's parts.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.BaseResponseDataMapper;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvObject;
import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.interfaces.impl.TvChannelImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ItvChannelObject extends ItvObject implements TvChannel
{

    private static final String TAG = ItvChannelObject.class.getSimpleName();

    private CommonInfoUnit mCommonInfo;

    private PlayableUnit mPlayable;

    private TvChannelUnit mTvChannel;

    /**
     * One shared default rating object. The no-arg constructor keeps it and leaves the other three
     * parts null.
     */
    private ParentallyRestrictedUnit mParental = DEFAULT_PARENTAL;

    private static final ParentallyRestrictedUnit DEFAULT_PARENTAL = new ParentallyRestrictedImpl(ItvObjectType.TV_CHANNEL);

    public static final Parcelable.Creator<ItvChannelObject> CREATOR = new Parcelable.Creator<ItvChannelObject>()
    {
        @Override
        public ItvChannelObject createFromParcel(Parcel in)
        {
            return new ItvChannelObject(in);
        }

        @Override
        public ItvChannelObject[] newArray(int size)
        {
            return new ItvChannelObject[size];
        }
    };

    /**
     * Each entry maps a part attribute key to an array of JSON field names. Several attributes
     * read the same contentId field, so the playable, analytics and channel ids all match for a
     * channel.
     */
    private static final ResponseDataMapper RESP_MAPPER = new BaseResponseDataMapper()
    {

        @Override
        public void initResponseMap(HashMap<String, String[]> respMap)
        {
            respMap.put("ParentalyRestricted.rating_data", new String[] { "parentalLevel" });
            respMap.put("ParentalyRestricted.adult", new String[] { "adult" });
            respMap.put("ParentalyRestricted.type", new String[] { "contentType" });

            respMap.put("CommonInfoUnit.uri", new String[] { "uri" });
            respMap.put("CommonInfoUnit.thumbnail", new String[] { "thumbnail" });
            respMap.put("CommonInfoUnit.images", new String[] { "images", "image" });
            respMap.put("CommonInfoUnit.title", new String[] { "title" });
            respMap.put("CommonInfoUnit.content_id", new String[] { "contentId" });
            respMap.put("CommonInfoUnit.reduced_description", new String[] { "reducedDescription" });
            respMap.put("CommonInfoUnit.description", new String[] { "description" });
            respMap.put("CommonInfoUnit.children", new String[] { "children" });

            respMap.put("PlayableUnit.playable_id", new String[] { "contentId" });
            respMap.put("PlayableUnit.analytics_object_id", new String[] { "contentId" });
            respMap.put("PlayableUnit.multiple_playback_resources", new String[] { "playbackResources", "resource" });
            respMap.put("PlayableUnit.denied_platforms", new String[] { "playback_blocking_rule" });
            respMap.put("PlayableUnit.legacy_id", new String[] { "legacyId" });

            respMap.put("PlayableResource.playback_url", new String[] { "hlsUrl" });
            respMap.put("PlayableResource.resource_encrypted", new String[] { "encrypted" });
            respMap.put("PlayableResource.resource_encryption", new String[] { "encryption" });
            respMap.put("PlayableResource.resource_protocol", new String[] { "protocol" });
            respMap.put("PlayableResource.resource_playback_url", new String[] { "url" });

            respMap.put("TvChannelUnit.channel_dot_number", new String[] { "channelDotNumber" });
            respMap.put("TvChannelUnit.channel_number", new String[] { "number" });
            respMap.put("TvChannelUnit.channel_id", new String[] { "contentId" });
            respMap.put("TvChannelUnit.call_sign", new String[] { "callSign" });
            respMap.put("TvChannelUnit.catchup_enabled", new String[] { "channelRules", "catchupTv" });
            respMap.put("TvChannelUnit.ndvr_enabled", new String[] { "channelRules", "networkRecordable" });
            respMap.put("TvChannelUnit.channel_type", new String[] { "channelType" });
        }

    };

    public ItvChannelObject()
    {
        super(null, null);
    }

    /**
     * Reads in exactly the order writeToParcel writes: common info, playable, channel, parental.
     * Changing one order requires changing the other.
     */
    public ItvChannelObject(Parcel in)
    {
        super(null, null);

        mCommonInfo = in.readParcelable(CommonInfoImpl.class.getClassLoader());
        mPlayable = in.readParcelable(PlayableImpl.class.getClassLoader());
        mTvChannel = in.readParcelable(TvChannelImpl.class.getClassLoader());
        mParental = in.readParcelable(ParentallyRestrictedImpl.class.getClassLoader());
    }

    public ItvChannelObject(ItvJSONParser<?> parser, JSONObject obj)
    {
        super(parser, obj);

        // All four parts are built before the channel-type check below.
        mParental = new ParentallyRestrictedImpl(RESP_MAPPER, parser, obj);
        mCommonInfo = new CommonInfoImpl(RESP_MAPPER, parser, obj);
        mPlayable = new PlayableImpl(RESP_MAPPER, parser, obj);
        mTvChannel = new TvChannelImpl(RESP_MAPPER, parser, obj);

        // Emergency alert channels only get private playback resources
        if (getChannelType() == TvChannelUnit.ChannelType.EAS)
        {
            final List<PlayableResource> playbackResources = getMultiplePlayableResources();
            // The loop reads a snapshot while the original list is cleared and refilled in place,
            // which keeps the resources' order and count.
            final List<PlayableResource> playbackResourcesCopy = new ArrayList<PlayableResource>(playbackResources);
            playbackResources.clear();
            for (PlayableResource resource : playbackResourcesCopy)
            {
                playbackResources.add(PlayableResource.makePrivate(resource));
            }
        }
    }

    /**
     * Builds new part objects from the source's parts, with no parser or JSON behind them.
     */
    public ItvChannelObject(ItvChannelObject source)
    {
        super(null, null);

        mParental = new ParentallyRestrictedImpl(source.getParentallyRestrictedUnit());
        mCommonInfo = new CommonInfoImpl(source.getCommonInfoUnit());
        mPlayable = new PlayableImpl(source.getPlayableUnit());
        mTvChannel = new TvChannelImpl(source.getTvChannelUnit());
    }

    @Override
    public ImageUsage getDefaultImageUsage()
    {
        return ImageUsage.CH_LOGO;
    }

    /**
     * Returns an ItvPlayableObject built from this channel, not an ItvChannelObject.
     */
    @Override
    public Playable clone()
    {
        return new ItvPlayableObject(this);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * A channel has no fixed duration, so -1 is returned.
     */
    @Override
    public int getDuration()
    {
        return -1;
    }

    @Override
    public TvChannelUnit getTvChannelUnit()
    {
        return mTvChannel;
    }

    @Override
    public void setTvChannelUnit(TvChannelUnit tvChannelInfo)
    {
        mTvChannel = tvChannelInfo;
    }

    @Override
    public PlayableUnit getPlayableUnit()
    {
        return mPlayable;
    }

    @Override
    public void setPlayableUnit(PlayableUnit playable)
    {
        mPlayable = playable;
    }

    @Override
    public ParentallyRestrictedUnit getParentallyRestrictedUnit()
    {
        return mParental;
    }

    @Override
    public void setParentallyRestrictedUnit(ParentallyRestrictedUnit parentalInfo)
    {
        mParental = parentalInfo;
    }

    @Override
    public CommonInfoUnit getCommonInfoUnit()
    {
        return mCommonInfo;
    }

    @Override
    public void setCommonInfo(CommonInfoUnit commonInfo)
    {
        mCommonInfo = commonInfo;
    }

    /**
     * The channel's uri serves as its unique id.
     */
    @Override
    protected String getUniqueId()
    {
        return getUri();
    }

    @Override
    public boolean isTranscoderAvailable()
    {
        return false;
    }

    @Override
    public boolean isBookmarkSupported()
    {
        return false;
    }

    /**
     * This order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(mCommonInfo, flags);
        dest.writeParcelable(mPlayable, flags);
        dest.writeParcelable(mTvChannel, flags);
        dest.writeParcelable(mParental, flags);
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    /**
     * Safe for null and returns "null" in that case. Otherwise it formats the number, call sign
     * and title.
     */
    public static String channelDescription(TvChannel channel)
    {
        if (channel == null)
        {
            return "null";
        }
        else
        {
            return String.format("(number: %s) (callsign: %s) (title: %s)", channel.getChannelNumber(), channel.getCallSign(), channel.getTitle());
        }
    }

}

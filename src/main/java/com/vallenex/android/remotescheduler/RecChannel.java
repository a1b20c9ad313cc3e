/*
 * Models a TV channel built from JSON data as a set of units: common info, playable resource and
 * TV channel data, each parsed from the same JSON through one shared key map, plus a
 * parental-restriction unit. Callers reach the data through the unit getters and may swap any unit
 * through the matching setter. Equality, hash code and unique id all rest on getUri(), so two
 * instances with the same URI count as the same channel.
 */
package com.vallenex.android.remotescheduler;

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
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.interfaces.impl.TvChannelImpl;

import java.util.HashMap;

import org.json.JSONObject;

public class RecChannel extends ItvObject implements TvChannel, Parcelable {

    // *************************************************************************
    // ************************** Static Variables *****************************
    // *************************************************************************

    private static final ParentallyRestrictedUnit DEFAULT_PARENTAL = new ParentallyRestrictedImpl(ItvObjectType.TV_CHANNEL);

    /**
     * Maps each unit property key to the JSON field names it is read from; each key takes an
     * array, here holding one name. CommonInfoUnit.uri and TvChannelUnit.channel_id both name
     * channelId, so a channel's URI and its channel id come from the same field.
     */
    private static final ResponseDataMapper RESP_MAPPER = new BaseResponseDataMapper() {
        @Override public void initResponseMap(HashMap<String, String[]> map) {
            map.put("TvChannelUnit.call_sign", new String[] { "callSign" });
            map.put("TvChannelUnit.channel_number", new String[] { "channelNumber" });
            map.put("TvChannelUnit.channel_id", new String[] { "channelId" });
            map.put("TvChannelUnit.ndvr_enabled", new String[] { "isDVREnabled" });
            map.put("PlayableResource.playback_url", new String[] { "hlsUrl" });
            map.put("CommonInfoUnit.uri", new String[] { "channelId" });
            map.put("CommonInfoUnit.title", new String[] { "name" });
        }
    };

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Creator<RecChannel> CREATOR = new Creator<RecChannel>() {

        @Override
        public RecChannel createFromParcel(Parcel source) {
            return new RecChannel(source);
        }

        @Override
        public RecChannel[] newArray(int size) {
            return new RecChannel[size];
        }
    };

    // *************************************************************************
    // ************************** Local Variables ******************************
    // *************************************************************************

    private TvChannelUnit mTvChannel;
    /**
     * Each unit stays null after the no-argument constructor until a setter assigns it; only the
     * JSON constructor fills them all.
     */
    private ParentallyRestrictedUnit mParental;
    private CommonInfoUnit mCommonInfo;
    private PlayableUnit mPlayable;

    // *************************************************************************
    // ************************** Constructor **********************************
    // *************************************************************************

    public RecChannel() {
        super();
    }

    /**
     * Constructor needed for the {@link #CREATOR}.
     */
    public RecChannel(Parcel source) {
        super();
    }

    /**
     * Passes parser and data to the base class first, then builds each unit from the same parser
     * and data with RESP_MAPPER, so all units read one JSON object.
     */
    public RecChannel(ItvJSONParser<RecChannel> jsonParser, JSONObject data) {
        super(jsonParser, data);
        mParental = DEFAULT_PARENTAL;

        mCommonInfo = new CommonInfoImpl(RESP_MAPPER, jsonParser, data);
        mPlayable = new PlayableImpl(RESP_MAPPER, jsonParser, data);
        mTvChannel = new TvChannelImpl(RESP_MAPPER, jsonParser, data);
    }

    // *************************************************************************
    // ************************** Overriden Base class methods *****************
    // *************************************************************************

    @Override
    protected String getUniqueId() {
        // The URI doubles as the unique id, matching what equals and hashCode compare.
        return getUri();
    }

    // *************************************************************************
    // ************************** equals() and hashCode() **********************
    // *************************************************************************

    @Override
    public boolean equals(Object o) {
        // Any object that is not a RecChannel is never equal; two channels are equal when their
        // URIs match.
        if (o instanceof RecChannel) {
            RecChannel c = (RecChannel) o;
            return getUri().equals(c.getUri());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same URI that equals compares, so equal channels land in the same hash
        // bucket.
        return getUri().hashCode();
    }

    // *************************************************************************
    // ****************************** Getters **********************************
    // *************************************************************************

    @Override
    public int getDuration() {
        // Reports -1 in place of a length.
        return -1;
    }

    @Override
    public boolean isBookmarkSupported() {
        // Bookmarks are not offered for channel objects.
        return false;
    }

    // *************************************************************************
    // ************************** Implementation of the Parcelable interface ***
    // *************************************************************************

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    // *************************************************************************
    // ******************** Methods implementating interface units *************
    // *************************************************************************

    @Override
    public TvChannelUnit getTvChannelUnit() {
        return mTvChannel;
    }

    @Override
    public void setTvChannelUnit(TvChannelUnit tvChannel) {
        mTvChannel = tvChannel;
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
    public CommonInfoUnit getCommonInfoUnit() {
        return mCommonInfo;
    }

    @Override
    public void setCommonInfo(CommonInfoUnit commonInfoUnit) {
        mCommonInfo = commonInfoUnit;
    }

    @Override
    public ImageUsage getDefaultImageUsage() {
        // Channels default to their logo image.
        return ImageUsage.CH_LOGO;
    }

    @Override
    public Playable clone() {
        // Returns a new ItvPlayableObject built from this channel rather than a RecChannel, so the
        // copy's runtime type differs from the original.
        return new ItvPlayableObject(this);
    }

    @Override
    public ParentallyRestrictedUnit getParentallyRestrictedUnit() {
        return mParental;
    }

    @Override
    public void setParentallyRestrictedUnit(ParentallyRestrictedUnit parentallyRestricted) {
        // Replaces the shared default parental unit for this instance only.
        mParental = parentallyRestricted;
    }
}

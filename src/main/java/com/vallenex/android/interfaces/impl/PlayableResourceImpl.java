/*
 * Holds one playable stream's settings (protocol, playback URL, encryption, padding, offsets and a
 * PCA flag) and builds them from explicit values, from a JSON object read through a
 * ResponseDataMapper, or from a Parcel. The JSON path removes a "_PCA" suffix from the protocol
 * name and rewrites IGMP URLs to a udp scheme. When the response has no encryption key, it leaves
 * the encryption flag null, so isEncrypted falls back to global server settings. writeToParcel and
 * the Parcel constructor must keep the same field order. Header params and protocol data are
 * mutable maps that writeToParcel does not write.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.ResponseDataMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayableResourceImpl implements PlayableResource {

    /**
     * Created on the first setProtocolData call; until then getProtocolData returns null for every
     * key.
     */
    private Map<String, Object> mProtocolData;

    /**
     * Three states: null means the source gave no encryption information, and isEncrypted then
     * decides from ItvEdgeManager settings instead.
     */
    private final Boolean mEncrypted;
    private final Protocol mProtocol;
    private final String mPlaybackResourceUrl;
    private String mAnalyticsSubobjectId;
    private final String mEncryptionType;
    private int mPadin;
    private int mPadout;
    private final int mStartOffset;
    private final int mEndOffset;
    private final boolean mIsPCA;
    private final String mIdentifierUrl;
    /**
     * Not parcelled, so it is null after the Parcel constructor; getHeaderParams and
     * addHeaderParam recreate it before use.
     */
    private HashMap<String, String> mHeaderParams;

    public PlayableResourceImpl(Boolean mEncrypted, Protocol mProtocol, String playbackUrl, String mAnalyticsSubobjectId,
                                String mEncryptionType, int padin, int padout, boolean isPCA) {
        // Offsets default to 0 and the playback URL doubles as the identifier URL; the URL is
        // stored as given, without the IGMP scheme rewrite.
        this(mEncrypted, mProtocol, playbackUrl, mAnalyticsSubobjectId, mEncryptionType,padin ,padout, 0, 0, isPCA, playbackUrl);
    }

    public PlayableResourceImpl(final Boolean mEncrypted, final Protocol mProtocol, final String playbackUrl, final String mAnalyticsSubobjectId,
                                final String mEncryptionType, final int mPadin, final int mPadout, final int mStartOffset, final int mEndOffset, final boolean mIsPCA, final String mIdentifierUrl) {
        this.mEncrypted = mEncrypted;
        this.mProtocol = mProtocol;
        this.mPlaybackResourceUrl = playbackUrl;
        this.mAnalyticsSubobjectId = mAnalyticsSubobjectId;
        this.mEncryptionType = mEncryptionType;
        this.mPadin = mPadin;
        this.mPadout = mPadout;
        this.mStartOffset = mStartOffset;
        this.mEndOffset = mEndOffset;
        this.mIsPCA = mIsPCA;
        this.mIdentifierUrl = mIdentifierUrl;
        this.mHeaderParams = new HashMap<>();
    }

    public PlayableResourceImpl(ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject jsonObject) {

        String protocol = responseDataMapper.valueFor(jsonParser, jsonObject, "PlayableResource.resource_protocol", "");

        // A protocol such as "DASH_PCA" becomes "DASH" with the PCA flag set; the cut is made at
        // the first "_PCA" in the name.
        if (protocol.endsWith("_PCA")) {
            mProtocol = PlayableResource.Protocol.from(protocol.substring(0, protocol.indexOf("_PCA")));
            mIsPCA = true;
        }
        else {
            mProtocol = PlayableResource.Protocol.from(protocol);
            mIsPCA = false;
        }

        // has() is checked first so an absent key gives null rather than false; a present value of
        // "None" gives false and any other value gives true.
        if (responseDataMapper.has(jsonParser, jsonObject, "PlayableResource.resource_encryption")) {
            String encryption = responseDataMapper.valueFor(jsonParser, jsonObject, "PlayableResource.resource_encryption", "None");
            mEncrypted = !encryption.equals("None");
        } else {
            mEncrypted = null;
        }
        // The URL is rewritten before it is copied into the identifier URL, so both carry the udp
        // scheme for IGMP streams.
        mPlaybackResourceUrl = updateProtocolForPlaybackUrl(mProtocol, responseDataMapper.valueFor(jsonParser, jsonObject, "PlayableResource.resource_playback_url", ""));
        mIdentifierUrl = mPlaybackResourceUrl;
        mAnalyticsSubobjectId = responseDataMapper.valueFor(jsonParser, jsonObject, "PlayableResource.resource_analytics_sub_object_id", "");
        // The same key is read again as text with default "None", so "None" appears both when the
        // key is absent and when it says None.
        mEncryptionType = responseDataMapper.valueFor(jsonParser, jsonObject, "PlayableResource.resource_encryption", "None");
        mPadin = responseDataMapper.valueFor(jsonParser, jsonObject, "PlayableResource.resource_padin", 0);
        mPadout = responseDataMapper.valueFor(jsonParser, jsonObject, "PlayableResource.resource_padout", 0);
        mStartOffset = responseDataMapper.valueFor(jsonParser, jsonObject, "PlayableResource.resource_start_offset", 0);
        mEndOffset = responseDataMapper.valueFor(jsonParser, jsonObject, "PlayableResource.resource_end_offset", 0);
    }

    //if playable resource protocol is IGMP/IGMPv3, the url scheme is replaced with "udp://"
    public static String updateProtocolForPlaybackUrl(Protocol type,String url){
        // type must be non-null, because a switch on a null enum throws NullPointerException;
        // protocols other than IGMP and IGMPV3 return the URL unchanged.
        switch (type){
            case IGMP:
            case IGMPV3:
                url="udp://"+url.replaceFirst(".*://","");
                break;
        }

        return url;
    }

    protected PlayableResourceImpl(Parcel in) {
        byte tmpMEncrypted = in.readByte();
        // Byte -128 marks a null flag, 0 means false and any other byte means true, matching what
        // writeToParcel writes.
        mEncrypted = tmpMEncrypted == -0x80 ? null : tmpMEncrypted != 0x00;
        // Stored by ordinal, so both sides must see the Protocol constants in the same order.
        mProtocol = Protocol.values()[in.readInt()];
        mPlaybackResourceUrl = in.readString();
        mAnalyticsSubobjectId = in.readString();
        mEncryptionType = in.readString();
        mPadin = in.readInt();
        mPadout = in.readInt();
        mStartOffset = in.readInt();
        mEndOffset = in.readInt();
        mIsPCA = in.readByte() != 0;
        mIdentifierUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mEncrypted == null ? -0x80 : (mEncrypted ? 1 : 0)));
        dest.writeInt(mProtocol.ordinal());
        dest.writeString(mPlaybackResourceUrl);
        dest.writeString(mAnalyticsSubobjectId);
        dest.writeString(mEncryptionType);
        dest.writeInt(mPadin);
        dest.writeInt(mPadout);
        dest.writeInt(mStartOffset);
        dest.writeInt(mEndOffset);
        dest.writeByte((byte) (mIsPCA ? 1 : 0));
        dest.writeString(mIdentifierUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PlayableResourceImpl> CREATOR = new Parcelable.Creator<PlayableResourceImpl>() {
        @Override
        public PlayableResourceImpl createFromParcel(Parcel in) {
            return new PlayableResourceImpl(in);
        }

        @Override
        public PlayableResourceImpl[] newArray(int size) {
            return new PlayableResourceImpl[size];
        }
    };

    @Override
    public HashMap<String, String> getHeaderParams() {
        // Needed because the Parcel constructor leaves the map null.
        if (null == mHeaderParams) {
            mHeaderParams = new HashMap<>();
        }
        return mHeaderParams;
    }

    @Override
    public void addHeaderParam(String key, String value) {
        if (null == mHeaderParams) {
            mHeaderParams = new HashMap<>();
        }
        // A null or empty key or value is dropped silently, though the map is still created first.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return;
        }
        mHeaderParams.put(key, value);
    }

    @Override
    public String getAnalyticsSubObjectId() {
        // A null sub-object id, possible through the setter or the explicit constructors, is
        // returned as "".
        return mAnalyticsSubobjectId == null ? "" : mAnalyticsSubobjectId;
    }

    @Override
    public String getPlaybackUrl() {
        return mPlaybackResourceUrl;
    }

    @Override
    public boolean isEncrypted() {
        if (mEncrypted != null)
            return mEncrypted;
        // With no explicit flag, DASH counts as encrypted only when a Widevine base URL is set,
        // and every other protocol only when a CAS server is set.
        switch (getPlayableProtocol()) {
            case DASH:
                if (ItvEdgeManager.WIDEVINE_BASE_URL == null) {
                    return false;
                }
                return true;
            default:
                if (ItvEdgeManager.CAS_SERVER == null) {
                    return false;
                }
                return true;
        }
    }

    @Override
    public Protocol getPlayableProtocol() {
        return mProtocol;
    }

    @Override
    public boolean hasPlaybackUrl() {
        // Throws NullPointerException if an explicit constructor or the parcel supplied a null
        // URL.
        return !mPlaybackResourceUrl.isEmpty();
    }

    @Override
    public Boolean getEncrypted() {
        return mEncrypted;
    }

    @Override
    public String getEncryptionType() {
        return mEncryptionType;
    }

    @Override
    public int getPadin() {
        return mPadin;
    }

    @Override
    public int getPadout() {
        return mPadout;
    }

    @Override
    public boolean isPCA() {
        return mIsPCA;
    }

    @Override
    public int getStartOffset() {
        return mStartOffset;
    }

    @Override
    public int getEndOffset() {
        return mEndOffset;
    }

    @Override
    public String getIdentifierUrl() {
        return mIdentifierUrl;
    }

    @Override
    public void setProtocolData(String key, Object value) {
        if (mProtocolData == null) {
            mProtocolData = new HashMap<>();
        }
        mProtocolData.put(key, value);
    }

    @Override
    public Object getProtocolData(String key) {
        if (mProtocolData == null) {
            return null;
        }
        return mProtocolData.get(key);
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    @Override
    public void setAnalyticsSubobjectId(String value) {
        mAnalyticsSubobjectId = value;
    }

    /**
     * Padding stays mutable while most other fields are final, so callers can adjust padin and
     * padout after construction.
     */
    public void setPadin(int padin) {
        mPadin = padin;
    }

    public void setPadout(int padout) {
        mPadout = padout;
    }
}

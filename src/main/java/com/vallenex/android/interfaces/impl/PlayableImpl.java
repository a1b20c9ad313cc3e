/*
 * Models one playable item and its candidate streams, built from a mapped JSON response, copied
 * from another PlayableUnit, or restored from a Parcel. The JSON constructor reads the position,
 * flags, pad values and denied platforms, and either parses a list of playback resources or wraps
 * a lone .m3u8 URL in a single HLS resource. Stream choice runs through the static
 * getPlayableResource, which filters by protocol and an encryption mode.
 * getDefaultPlayableResource chains those lookups in an order set by the public static support
 * flags and PROTOCOL_PREFERENCE, while the cast variant uses its own DASH-then-HLS order. Each
 * instance caches its default resource on first request, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.constants.PlayerType;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.utils.ItvLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayableImpl implements PlayableUnit {

    /** Lower bound, in seconds, for the end credits duration. */
    private static final int MIN_BINGE_POSITION_SECS = 15;

    private static final String TAG = "PlayableImpl";

    // URL substring that marks the preferred stream among equal candidates
    public static String STREAM_PRIORITY_PREDEFINED_PATTERN = "";
    /**
     * These static flags are read on every call to the static getDefaultPlayableResource, so
     * changing them alters stream choice for any instance whose default resource is not yet
     * cached.
     */
    public static boolean SUPPORT_MULTICAST = false;
    public static boolean SUPPORT_ENCRYPTED_MULTICAST = false;
    public static boolean SUPPORT_ENCRYPTED_HLS_PLAYER_LIBRARY = true;
    public static boolean SUPPORT_ENCRYPTED_HLS_PLAYER_NATIVE = false;
    public static boolean SUPPORT_MULTICAST_PLAYER_LIBRARY = false;

    @Retention(RetentionPolicy.SOURCE)
    @interface ProtocolPreference {}
    public static final int PROTOCOL_PREFER_DASH = 1;
    public static final int PROTOCOL_PREFER_HLS = 0;
    public static final int PROTOCOL_ONLY_HLS = 2;
    /**
     * With PROTOCOL_ONLY_HLS neither DASH step in getDefaultPlayableResource runs;
     * PROTOCOL_PREFER_DASH tries DASH before the library HLS step, and PROTOCOL_PREFER_HLS tries
     * it only after HLS finds nothing.
     */
    public static int PROTOCOL_PREFERENCE = PROTOCOL_ONLY_HLS;


    /**
     * Kept in source order, which matters because every lookup returns the first match unless a
     * later URL matches the priority pattern.
     */
    private final ArrayList<PlayableResource> mPlayableResources = new ArrayList<>();
	private int mPosition;
	private final String mPlayableId;
    private final boolean mTrickplayAllowed;
    private final String mAnalyticsObjectId;
    /**
     * Filled lazily by getDefaultPlayableResource and never written to the Parcel, so it is
     * recomputed after unparcelling.
     */
    private PlayableResource mDefaultPlaybackResource;
    private Set<PlayableUnit.DeniedPlatform> mDeniedPlatforms = new HashSet<>();
    private long mPlaybackStartTime;
    private int mPlaybackDuration;
    private boolean mIsWatched;
    private int mEndCreditsDuration;

    /**
     * A value of -1 means the response gave no pad, and getPadin/getPadout then fall back to the
     * first resource or to 0.
     */
    private int mPadin;
    private int mPadout;

    private final String mLegacyId;

    public static final Parcelable.Creator<PlayableImpl> CREATOR = new Parcelable.Creator<PlayableImpl>() {
        public PlayableImpl createFromParcel(Parcel in) {
            return new PlayableImpl(in);
        }

        public PlayableImpl[] newArray(int size) {
            return new PlayableImpl[size];
        }
    };

    @Override
    @Deprecated
    public Playable clone() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one read without the
     * matching write shifts every later value.
     */
    public PlayableImpl(Parcel in) {
    	mPosition = in.readInt();
        mPlayableId = in.readString();
        mTrickplayAllowed = in.readByte() != 0;
        mPlaybackStartTime = in.readLong();
        mPlaybackDuration = in.readInt();
        mPadin = in.readInt();
        mPadout = in.readInt();
        mAnalyticsObjectId = in.readString();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Each resource is rebuilt with PlayableResourceImpl's class loader, so the written
            // parcelables must be of a type that loader can find.
            mPlayableResources.add((PlayableResource) in.readParcelable(PlayableResourceImpl.class.getClassLoader()));
        }

        size = in.readInt();
    	for (int i = 0; i < size; i++) {
            try {
                // A stored name that no longer matches a DeniedPlatform constant is logged and
                // dropped instead of aborting the whole unparcel.
                mDeniedPlatforms.add(PlayableUnit.DeniedPlatform.valueOf(in.readString()));
            } catch (IllegalArgumentException e) {
                ItvLog.d(TAG,"Ignore unsupported DeniedPlatform", e);
            }
        }

        mIsWatched = in.readByte() != 0;
        mEndCreditsDuration = in.readInt();
        mLegacyId = in.readString();
    }

	@Override
	public int getPosition() {
		return mPosition;
	}

    @Override
    public String getPlayableId() {
        return mPlayableId;
    }

    @Override
    public boolean isTrickplayAllowed() {
        return mTrickplayAllowed;
    }

    @Override
    @Deprecated
    public boolean isBookmarkSupported() {
        return false;
    }

    @Override
    public String getAnalyticsObjectId() {
        return mAnalyticsObjectId;
    }

    @Override
    public String getLegacyId() {
        return mLegacyId;
    }

    @Override
    public boolean isTechnicallyPlayable() {
        // True whenever the selection chain finds any resource, even one without a URL;
        // isPlayableDirectly additionally requires a playback URL.
        return (getDefaultPlayableResource() != null);
    }

    @Override
    public boolean isPlayableDirectly() {
        return (getDefaultPlayableResource() != null && getDefaultPlayableResource().hasPlaybackUrl());
    }

    @Override
    public boolean isPlaybackDenied(PlayableUnit.DeniedPlatform platform) {
        return mDeniedPlatforms.contains(platform);
    }

    @Override
    public ArrayList<PlayableResource> getMultiplePlayableResources() {
        return mPlayableResources;
    }

    public PlayableImpl(ResponseDataMapper mapper, ItvJSONParser<?> parser, JSONObject json) {

        super();

        // A bookmark position of 0 is treated as absent, so the plain position field is read next
        // and used instead.
        mPosition = mapper.valueFor(parser, json, "PlayableUnit.bookmark_position", 0);
        mIsWatched = mapper.valueFor(parser, json, "PlayableUnit.is_watched", false);

        if (mPosition == 0) {
            // fall back to the plain position field
            mPosition = mapper.valueFor(parser, json, "PlayableUnit.position", 0);
        }

        mPlayableId = mapper.valueFor(parser, json, "PlayableUnit.playable_id", "");
        mTrickplayAllowed = mapper.valueFor(parser, json, "PlayableUnit.trickplay_allowed", true);
        mAnalyticsObjectId = mapper.valueFor(parser, json, "PlayableUnit.analytics_object_id", "");

        // Defaults to -1 so the getters can tell a missing pad from an explicit 0.
        mPadin = mapper.valueFor(parser, json, "PlayableResource.resource_padin", -1);
        mPadout = mapper.valueFor(parser, json, "PlayableResource.resource_padout", -1);

        // With a resources list present, the single playback_url path below is not consulted at
        // all.
        if (mapper.has(parser, json, "PlayableUnit.multiple_playback_resources")) {
            // Parse the list of playback resources
            JSONArray playbackResources = mapper.valueFor(parser, json, "PlayableUnit.multiple_playback_resources",
                    ResponseDataMapper.DEFAULT_JSON_ARRAY);
            int resourcesLength = playbackResources.length();
            for (int i = 0; i < resourcesLength; i++) {
                try {
                    // Elements are parsed one by one; a malformed element or unknown resource type
                    // is skipped and the remaining resources are still added.
                    mPlayableResources.add(new PlayableResourceImpl(mapper, parser, playbackResources.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    // ignore, it's just an unknown/unsupported ResourcePlayableType
                    ItvLog.w(TAG, "unknown playable type " + e.toString());
                }
            }
        } else {
            // Only a URL containing .m3u8 produces a resource here; any other or empty URL leaves
            // the list empty, so isTechnicallyPlayable returns false.
            String playbackUrl = mapper.valueFor(parser, json, "PlayableResource.playback_url", "");

            // A single HLS playback URL without a resources list.
            if (playbackUrl.contains(".m3u8")) {

                // Stays null when the key is missing, letting the resource distinguish "not
                // stated" from an explicit false; the DRM type below is null for the same reason.
                Boolean resourceProtectedByDRM = mapper.has(parser, json, "PlayableResource.resource_encrypted") ?
                        mapper.valueFor(parser, json, "PlayableResource.resource_encrypted", false) : null;

                String resourceAnalyticsSubObjectId = mapper.has(parser, json, "PlayableResource.resource_analytics_sub_object_id") ?
                        mapper.valueFor(parser, json, "PlayableResource.resource_analytics_sub_object_id", "") : "";

                String resourceDrmType = mapper.has(parser, json, "PlayableResource.resource_encryption") ? mapper.valueFor(parser, json, "PlayableResource.resource_encryption",
                        "None") : null;

                // getPadin is called while the list is still empty, so when the padin key is
                // absent mPadin is -1 and the value passed is 0.
                mPlayableResources.add(new PlayableResourceImpl(resourceProtectedByDRM,
                        PlayableResource.Protocol.HLS,
                        playbackUrl,
                        resourceAnalyticsSubObjectId,
                        resourceDrmType,
                        getPadin(),
                        getPadout(),
                        false));
            }
        }

        if (mapper.has(parser, json, "PlayableUnit.denied_platforms")) {
            JSONArray jsonDeniedPlatforms = mapper.valueFor(parser, json, "PlayableUnit.denied_platforms", ResponseDataMapper.DEFAULT_JSON_ARRAY);
            for (int i = 0; i < jsonDeniedPlatforms.length(); i++) {
                try {
                    // Each array element must be an object whose device_type string equals a
                    // DeniedPlatform constant name; other names are logged and skipped.
                    mDeniedPlatforms.add(PlayableUnit.DeniedPlatform.valueOf(jsonDeniedPlatforms.getJSONObject(i).getString("device_type")));
                } catch (IllegalArgumentException e) {
                    ItvLog.d(TAG,"Ignore unsupported DeniedPlatform", e);
                } catch (JSONException e) {
                    ItvLog.e(TAG, "Error parsing playback_blocking_rule", e);
                }
            }
        }


        if (mapper.has(parser, json, "PlayableUnit.end_credits_limit")) {
            // The limit is raised to at least 15 seconds: a value of 5 becomes 15, a value of 40
            // stays 40; without the key it remains 0.
            mEndCreditsDuration = Math.max(MIN_BINGE_POSITION_SECS,
                    mapper.valueFor(parser, json, "PlayableUnit.end_credits_limit", 0));
        }
        mLegacyId = mapper.valueFor(parser, json, "PlayableUnit.legacy_id", "");
    }

	public PlayableImpl(PlayableUnit playable) {
        super();
    	mPosition = playable.getPosition();
		mPlayableId = playable.getPlayableId();
        mTrickplayAllowed = playable.isTrickplayAllowed();
        mAnalyticsObjectId = playable.getAnalyticsObjectId();
        // Only a PlayableImpl source contributes resources and denied platforms; other
        // PlayableUnit types leave the list and set empty. The denied set is the same instance as
        // the source's, so changes to it show in both objects.
        if (playable instanceof PlayableImpl) {
            PlayableImpl playableImpl = (PlayableImpl) playable;
            mPlayableResources.addAll(playableImpl.mPlayableResources);
            mDeniedPlatforms = playableImpl.mDeniedPlatforms;
        }
        mPlaybackDuration = playable.getDuration();
        mIsWatched = playable.isWatched();
        mEndCreditsDuration = playable.getEndCreditsDuration();
        mPadin = playable.getPadin();
        mPadout = playable.getPadout();
        mLegacyId = playable.getLegacyId();
    }

    @Override
    public void setPlayable(Playable playable) {
	}

    @Override
    public int getDuration() {
        return mPlaybackDuration;
    }

    @Override
    public PlayableResource getDefaultPlayableResource() {
        // Computed once per instance; later changes to the static flags or the resource list do
        // not change an already cached result.
        if (mDefaultPlaybackResource == null) {
            mDefaultPlaybackResource = getDefaultPlayableResource(mPlayableResources);
        }
        return mDefaultPlaybackResource;
    }

    public static PlayableResource getDefaultPlayableResource(List<PlayableResource> playableResources) {

        // Preference for MultiCast
        PlayableResource result = null;
        if (SUPPORT_MULTICAST || SUPPORT_ENCRYPTED_MULTICAST) {
            // Mode 3 when encrypted multicast is supported (encrypted preferred, unencrypted
            // accepted), otherwise mode 2, which accepts only unencrypted multicast.
            result = getMulticastPlayableResource(playableResources, SUPPORT_ENCRYPTED_MULTICAST ? 3 : 2);
        }

        // Preference for native HLS encrypted playback
        if (result == null && SUPPORT_ENCRYPTED_HLS_PLAYER_NATIVE) {
            // Native encrypted HLS uses mode 3, so an unencrypted HLS stream is also accepted here
            // before DASH is considered.
            result = getPlayableResource(PlayableResource.Protocol.HLS, playableResources, 3);
        }

        // Preference for DASH
        if (result == null && PROTOCOL_PREFERENCE == PROTOCOL_PREFER_DASH) {
            result = getDashResource(playableResources);
        }

        // HLS through the player library; encrypted resources only when the library supports them.
        if (result == null) {
            // With the default flags this is the first step that actually runs: HLS with mode 3,
            // since library support for encrypted HLS defaults to true.
            result = getPlayableResource(PlayableResource.Protocol.HLS, playableResources, SUPPORT_ENCRYPTED_HLS_PLAYER_LIBRARY ? 3 : 2);
        }

        // Fall back to DASH when HLS is preferred.
        if (result == null && PROTOCOL_PREFERENCE == PROTOCOL_PREFER_HLS) {
            result = getDashResource(playableResources);
        }

        // Check if there is an APP type resource.
        if (result == null) {
            // APP resources are the last resort, tried with mode 3 and then with mode 2; null
            // means no usable resource exists.
            result = getPlayableResource(PlayableResource.Protocol.APP, playableResources, 3);
            if (result == null) {
                result = getPlayableResource(PlayableResource.Protocol.APP, playableResources, 2);
            }
        }
        return result;
    }

    private static PlayableResource getDashResource(List<PlayableResource> playableResources) {
        return getPlayableResource(PlayableResource.Protocol.DASH, playableResources, 3);
    }

    public static PlayableResource getDefaultPlayableResource(List<PlayableResource> playableResources, PlayerType playerType) {
        // Cast
        if (playerType == PlayerType.GooglePlayer) {
            return getCastPlayableResource(playableResources);
        } else {
            // all other player types
            return getDefaultPlayableResource(playableResources);
        }
    }

    /**
     * Returns the first resource of the given protocol matching the encryption filter,
     * preferring one whose URL contains {@link #STREAM_PRIORITY_PREDEFINED_PATTERN}.
     *
     * @param encryption Possible values:
     *                   1 for encryption flag set to true (the resource must also pass the encryption check)
     *                   2 for encryption flag set to false
     *                   3 prefer an encrypted resource, otherwise take a non-encrypted one
     */
    public static PlayableResource getPlayableResource(PlayableResource.Protocol protocol,
                                                     List<PlayableResource> playableResources,
                                                     int encryption) {

        // A null or empty list yields null for every protocol and mode.
        if (playableResources == null || playableResources.size() == 0) {
            return null;
        }
        if (encryption == 3) {
            // Not care about encryption flag, but give preference to encrypted resources.
            PlayableResource result = getPlayableResource(protocol, playableResources, 1);
            if (result != null) {
                return result;
            }
            encryption = 2;
        }
        PlayableResource bestMatch = null;
        for (PlayableResource resource : playableResources) {
            // The encrypted flag maps to 1 and the plain flag to 2, so only modes 1 and 2 are
            // compared here; mode 3 has already been rewritten to 2.
            if (protocol.equals(resource.getPlayableProtocol()) && (resource.isEncrypted() ? 1 : 2) == encryption) {
                // First try to get the first here.
                if (bestMatch == null) {
                    // The first matching resource is kept as the fallback when no URL carries the
                    // priority pattern.
                    bestMatch = resource;
                }
                if (resource.getPlaybackUrl() != null
                        && resource.getPlaybackUrl().contains(STREAM_PRIORITY_PREDEFINED_PATTERN)) {
                    // The first match whose URL contains the pattern replaces the fallback and
                    // ends the scan, so later candidates are not examined.
                    bestMatch = resource;
                    break;
                }
            }
        }
        // Only the chosen encrypted resource is checked; a failure returns null instead of trying
        // another encrypted candidate, and under mode 3 it leads to the unencrypted search.
        if (encryption == 1 && bestMatch != null && !PlayableResource.checkEncryption(bestMatch)) {
            // The encryption check failed.
            return null;
        }
        return bestMatch;
    }

    /**
     * Returns the playable resource suitable for fling-to-chromecast operations.
     */
    public static PlayableResource getCastPlayableResource(Playable playable) {
        return getCastPlayableResource(playable.getMultiplePlayableResources());
    }

    public static PlayableResource getCastPlayableResource(List<PlayableResource>playableResources) {
        // Encrypted DASH is allowed only when a Widevine base URL is configured.
        final int encryption = ItvEdgeManager.WIDEVINE_BASE_URL != null ? 3 : 2;
        PlayableResource result = getPlayableResource(PlayableResource.Protocol.DASH, playableResources, encryption);
        if (result == null) {
            // HLS resources for chromecast are only *not* encrypted
            result = getPlayableResource(PlayableResource.Protocol.HLS, playableResources, 2);
        }
        return result;
    }

    @Override
    public PlayableResource getPlayableResource(PlayableResource.Protocol protocol, int encryption) {
        // The instance variant searches this object's own resources, so the result may differ from
        // the cached default resource.
        return getPlayableResource(protocol, mPlayableResources, encryption);
    }


    @Override
    public boolean isWatched() {
        return mIsWatched;
    }

    @Override
    public void setIsWatched(boolean isWatched) {
        mIsWatched = isWatched;
    }

    @Override
    public int getEndCreditsDuration() {
        return mEndCreditsDuration;
    }

    @Override
    public int getPadin() {
        // The unit's pad wins when non-negative; otherwise the first resource's padin is used, and
        // 0 when there are no resources.
        if (mPadin >= 0) {
            return mPadin;
        }
        if (getMultiplePlayableResources().size() > 0) {
            return getMultiplePlayableResources().get(0).getPadin();
        }
        return 0;
    }

    @Override
    public int getPadout() {
        if (mPadout >= 0) {
            return mPadout;
        }
        if (getMultiplePlayableResources().size() > 0) {
            return getMultiplePlayableResources().get(0).getPadout();
        }
        return 0;
    }

    @Override
    public int getDurationWithPads() {
        // Example: duration 3600, padin 120, padout 300 gives 4020; pads come from the fallback
        // logic in getPadin and getPadout.
        return getDuration() + getPadin() + getPadout();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract for the Parcel constructor; any field added must be
        // read back in the same position.
        dest.writeInt(mPosition);
        dest.writeString(mPlayableId);
        dest.writeByte((byte) (mTrickplayAllowed ? 1 : 0));
        dest.writeLong(mPlaybackStartTime);
        dest.writeInt(mPlaybackDuration);
        dest.writeInt(mPadin);
        dest.writeInt(mPadout);
        dest.writeString(mAnalyticsObjectId);

        // A count precedes the resources so the reader knows how many parcelables to read.
        dest.writeInt(mPlayableResources.size());
        for (PlayableResource playableResource : mPlayableResources) {
            dest.writeParcelable(playableResource, 0);
        }

        dest.writeInt(mDeniedPlatforms.size());
        for (DeniedPlatform deniedPlatform : mDeniedPlatforms) {
            // Platforms are stored by enum name so the reader can restore them with valueOf.
            dest.writeString(deniedPlatform.toString());
        }
        dest.writeByte((byte) (mIsWatched ? 1 : 0)); 
        dest.writeInt(mEndCreditsDuration);
        dest.writeString(mLegacyId);
    }

    public static PlayableResource getMulticastPlayableResource(List<PlayableResource> playableResources, int encryption) {
        // IGMP resources are preferred; IGMPV3 is searched only when no IGMP resource matches the
        // same encryption mode.
        PlayableResource result = getPlayableResource(PlayableResource.Protocol.IGMP, playableResources, encryption);
        if (result != null) {
            return result;
        }
        return getPlayableResource(PlayableResource.Protocol.IGMPV3, playableResources, encryption);
    }
}

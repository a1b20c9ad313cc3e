/*
 * Describes one playback resource of a Playable: its protocol, URL, encryption, pads, offsets,
 * HTTP headers and protocol-specific data. The nested Protocol enum turns protocol strings into
 * constants and gives each one a MIME type. checkEncryption decides whether an encrypted resource
 * can be handled, using the resource's protocol and flags held in PlayableImpl and ItvEdgeManager.
 * makePrivate copies a resource's values into a new Private instance, and toJSON writes the same
 * values under short JSON keys.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.interfaces.impl.PlayableResourceImpl;
import com.vallenex.android.utils.ItvLog;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Either a "simple"(non-multiple) resource of a {@link Playable}
 * or an element of a {@link Playable}'s array of resources
 */

public interface PlayableResource extends Parcelable
{
    /**
     * List of supported protocols
     */
    enum Protocol
    {
        RTSP("application/x-rtsp"),
        HLS("application/x-mpegurl"),
        DASH("application/dash+xml"),
        IGMP("application/octet-stream"),
        IGMPV3("application/octet-stream"),
        UNKNOWN("application/octet-stream"),
        APP("text/html");

        private static final String TAG = "PlayableResource.Protocol";
        private final String mimeType;
        Protocol(String type) { mimeType = type;}

        /**
         * Matching ignores case because the input is upper-cased first, so "igmpv3" resolves
         * straight to IGMPV3 through valueOf. The prefix rules apply only when valueOf fails. For
         * example, "hls_fmp4" gives HLS and "dash-cenc" gives DASH. "hlsv3" is rejected by the V3
         * check and, like "mpeg", is logged as an error and gives UNKNOWN.
         */
        public static Protocol from(String value)
        {
            String pName = value.toUpperCase(Locale.ROOT);
            Protocol result;
            try
            {
                result = Protocol.valueOf(pName);
            }
            catch (IllegalArgumentException iae)
            {
                if (pName == null)
                {
                    result = UNKNOWN;
                }
                else if (pName.startsWith("HLS") && !pName.contains("V3"))
                {
                    result = HLS;
                }
                else if (pName.startsWith("DASH"))
                {
                    result = DASH;
                }
                else
                {
                    ItvLog.e(TAG, "Unknown value for Protocol: " + value);
                    result = UNKNOWN;
                }
            }
            return result;
        }

        /**
         * Compares against enum names ignoring case, and only HLS and APP count. For example,
         * "hls" gives true, "DASH" gives false, and null gives false because equalsIgnoreCase
         * returns false for null.
         */
        public static boolean isTechnicallyPlayable(String protocol)
        {
            return HLS.name().equalsIgnoreCase(protocol) || APP.name().equalsIgnoreCase(protocol);
        }

        /**
         * IGMP, IGMPV3 and UNKNOWN share one MIME type, so a MIME type cannot be mapped back to a
         * single protocol.
         */
        public String getMimeType()
        {
            return mimeType;
        }
    }

    /**
     * Resource info in JSON form - for either individual or array primary item
     */
    String SINGLE_RESOURCE_ENCRYPTED = "PlayableResource.resource_encrypted";
    String SINGLE_RESOURCE_PLAYBACK_URL = "PlayableResource.playback_url";
    String MULTIPLE_RESOURCES_ENCRYPTION = "PlayableResource.resource_encryption";
    String MULTIPLE_RESOURCES_PADIN = "PlayableResource.resource_padin";
    String MULTIPLE_RESOURCES_PADOUT = "PlayableResource.resource_padout";
    String MULTIPLE_RESOURCES_START_OFFSET = "PlayableResource.resource_start_offset";
    String MULTIPLE_RESOURCES_END_OFFSET = "PlayableResource.resource_end_offset";
    String MULTIPLE_RESOURCES_PROTOCOL = "PlayableResource.resource_protocol";
    String MULTIPLE_RESOURCES_PLAYBACK_URL = "PlayableResource.resource_playback_url";
    String RESOURCES_ANALYTICS_SUB_OBJECT_ID = "PlayableResource.resource_analytics_sub_object_id";

    /** Private to the platform */
    String KEY_M11_SESSION_TOKEN = "m11-user-session";
    String KEY_M11_PLAYBACK_TOKEN = "m11-playback";
    String KEY_M11_PURCHASE_TOKEN = "m11-purchase-proof";
    /**
     * The list of potential keys in the Protocol Data map Object
     */
    String PROTOCOL_DATA_LICENSE_URL = "PROTOCOL_DATA_LICENSE_URL";
    String PROTOCOL_DATA_USE_DRM_PROXY = "PROTOCOL_DATA_USE_DRM_PROXY";

    /**
     * Preset the HTTP headers for player usage
     */
    class PlayerHeader
    {
        public static final String DEVICE_FILTERS_TOKEN = "mn-device-filters";
        public static final String DRM_TOKEN = "drm-token";
        public static final String PLAYBACK_RESOURCE_TOKEN = "mn-playback";
        public static final String PURCHASE_TOKEN = "mn-purchase";
        public static final String PACKAGES_TOKEN = "mn-packages";
        public static final String SERVICES_TOKEN = "mn-services";
        public static final String PRM_SESSION_TOKEN = "mn-prm-session";
    }

    HashMap<String, String> getHeaderParams();
    void addHeaderParam(String name, String value);

    Protocol getPlayableProtocol();
    String getPlaybackUrl();
    boolean hasPlaybackUrl();
    Boolean getEncrypted();

    /**
     * @return the Media Analytics sub-object id
     */
    String getAnalyticsSubObjectId();

    String getEncryptionType();
    int getPadin();
    int getPadout();
    int getStartOffset();
    int getEndOffset();
    boolean isPCA();
    String getIdentifierUrl();

    boolean isEncrypted();

    /**
     * Set the MediaAnalytics sub-object id of a Playable
     *
     * @param subobjectId value to be held
     */
    void setAnalyticsSubobjectId(String subobjectId);

    Object getProtocolData(String key);
    void setProtocolData(String key, Object value);

    /**
     * A clear resource always passes, and its protocol is not examined. An encrypted HLS resource
     * passes when a CAS server is set or native encrypted HLS is supported. Encrypted IGMP or
     * IGMPV3 passes only when encrypted multicast is supported, and any other encrypted protocol
     * passes. An encrypted resource must report a non-null protocol, because switching on a null
     * enum throws NullPointerException.
     */
    static boolean checkEncryption(PlayableResource resource)
    {
        if (!resource.isEncrypted()) return true;

        switch (resource.getPlayableProtocol())
        {
            case HLS:
                return ItvEdgeManager.CAS_SERVER != null || PlayableImpl.SUPPORT_ENCRYPTED_HLS_PLAYER_NATIVE;
            case IGMP:
            case IGMPV3:
                return PlayableImpl.SUPPORT_ENCRYPTED_MULTICAST;
        }
        return true;
    }

    /**
     * Create a private version of a PlayableResource
     * @param resource the basis of the private resource
     * @return the private version of the resource
     */
    static PlayableResource makePrivate(PlayableResource resource)
    {
        // The Private constructor is private, so this method is the way to build one; the values
        // are read through the getters at call time.
        return new Private(resource);
    }

    /**
     * Private implementation of PlayableResource
     */
    class Private extends PlayableResourceImpl
    {
        /**
         * Only the eleven getter values below reach the superclass constructor; header params and
         * protocol data are not among them.
         */
        private Private(PlayableResource resource)
        {
            super(resource.isEncrypted(), resource.getPlayableProtocol(), resource.getPlaybackUrl(),
                resource.getAnalyticsSubObjectId(), resource.getEncryptionType(),
                resource.getPadin(), resource.getPadout(), resource.getStartOffset(), resource.getEndOffset(),
                    resource.isPCA(), resource.getIdentifierUrl());
        }
    }

    /**
     * Uses short key names rather than the PlayableResource.* constants. The encrypted and PCA
     * flags, header params and protocol data are not written. getPlayableProtocol must be non-null
     * because name() is called on it. A null URL, id or identifier URL leaves its key out, because
     * put with a null value removes the mapping.
     */
    default JSONObject toJSON() throws JSONException
    {
        JSONObject result = new JSONObject();
        result.put("encryption", getEncryptionType());
        result.put("protocol", getPlayableProtocol().name());
        result.put("url", getPlaybackUrl());
        result.put("playbackResourceId", getAnalyticsSubObjectId());
        result.put("padIn", getPadin());
        result.put("padOut", getPadout());
        result.put("startOffset", getStartOffset());
        result.put("endOffset", getEndOffset());
        result.put("identifierUrl", getIdentifierUrl());
        return result;
    }
}

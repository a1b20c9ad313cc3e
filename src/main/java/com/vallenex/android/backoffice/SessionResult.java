/*
 * Parses a session response into settings used elsewhere: binge autoplay limits, EPG day ranges,
 * the quota warning threshold, the play report interval and the PPV flag from "serverData",
 * endpoints from "providers", a bearer header from "token", and session, cache and device values.
 * Most fields are fixed in the constructor. Reverse EPG days, vuid and the images cache timestamp
 * can be changed later through setters. Endpoint lookups scan the list for a name equal to an
 * EndPoint.Id constant's name.
 */
package com.vallenex.android.backoffice;

import android.text.TextUtils;

import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionResult {
    private static final String TAG = "SessionResult";
    /**
     * This value applies only when serverData has no "futureEpg".
     */
    private static final int FORWARD_EPG_DEFAULT_DAYS = 14;

    private List<EndPoint> endPoints = new ArrayList<EndPoint>();
    private boolean systemEnabledPPV = false;

    private final int futureEpg;
    private final String deviceName;
    private int reverseEpg;
    /**
     * The threshold stays 0 when serverData has no "quotaWarningThreshold"; the clamping below
     * runs only when the key is present.
     */
    private int quotaWarningThreshold;
    private final int playReportTimeIntervalSec;
    private final boolean purchaseAllowed;
    private final Map<String, String> authHeader;
    private final String m11SessionToken;
    private final String legacyDeviceId;
    private final long limitAutoPlayTime;
    private final int limitAutoPlayEpisodesCount;
    private final boolean mDisablePrm = false;
    private final String serverVersion;

    private String vuid;
    private String imagesCacheTimestamp;

    public SessionResult(final JSONObject json) throws JSONException {
        // getJSONObject throws when "serverData" is missing, so the whole construction fails.
        final JSONObject serverData = json.getJSONObject("serverData");
        if (serverData.has("bingeWatchingConfiguration")) {
            final JSONObject bingeConfiguration = serverData.optJSONObject("bingeWatchingConfiguration");
            // Either missing key falls back to BINGE_NO_LIMIT, the same value used when the whole
            // configuration block is absent.
            limitAutoPlayTime = bingeConfiguration.optLong("limitAutoplayTime", SessionDataManager.BINGE_NO_LIMIT);
            limitAutoPlayEpisodesCount = bingeConfiguration.optInt("limitAutoplayEpisodesCount", SessionDataManager.BINGE_NO_LIMIT);
        } else {
            limitAutoPlayEpisodesCount = SessionDataManager.BINGE_NO_LIMIT;
            limitAutoPlayTime = SessionDataManager.BINGE_NO_LIMIT;
        }
        serverVersion = serverData.optString("serverVersion");
        // A missing "reverseEpg" gives 0 days, unlike futureEpg, which has its own default.
        reverseEpg = serverData.optInt("reverseEpg");
        futureEpg = serverData.optInt("futureEpg", FORWARD_EPG_DEFAULT_DAYS);
        systemEnabledPPV = serverData.optBoolean("systemEnabledPPV");
        if (serverData.has("quotaWarningThreshold")) {
            quotaWarningThreshold = serverData.optInt("quotaWarningThreshold");
            // The value is clamped to at most 100, and non-positive values become
            // Integer.MAX_VALUE. For example, 150 becomes 100, 0 or -5 becomes Integer.MAX_VALUE,
            // and 80 stays 80.
            if (quotaWarningThreshold > 100) {
                quotaWarningThreshold = 100;
            } else if (quotaWarningThreshold <= 0) {
                quotaWarningThreshold = Integer.MAX_VALUE;
            }
        }

        // A missing interval gives 0.
        playReportTimeIntervalSec = serverData.optInt("playReportTimeInterval");

        purchaseAllowed = json.optBoolean("purchaseAllowed", false);

        if (json.has("providers")) {
            final JSONObject providers = json.optJSONObject("providers");
            final Iterator<String> iterator = providers.keys();
            while (iterator.hasNext()) {
                final String endPointName = iterator.next();
                // Each provider is parsed on its own: one that throws or has an empty base URL is
                // skipped without affecting the rest. The list order follows the key iteration of
                // the JSON object.
                try {
                    final EndPoint endPoint = new EndPoint(providers.getJSONObject(endPointName));
                    if (!TextUtils.isEmpty(endPoint.getBaseUrl())) {
                        endPoints.add(endPoint);
                    }
                } catch (JSONException e) {
                    // ignore
                }
            }
        }

        final Map<String, String> authHeader = new HashMap<String, String>();
        // getString throws when "token" is missing, which fails construction. For example, a token
        // "abc" gives the header value "Bearer abc". The map is wrapped so that callers cannot
        // change it.
        authHeader.put("Authorization", "Bearer " + json.getString("token"));
        this.authHeader = Collections.unmodifiableMap(authHeader);

        JSONObject tokens = json.optJSONObject("tokens");
        if (tokens != null) {
            // The session token is null only when "tokens" is absent. A "tokens" object without
            // "session" gives "".
            m11SessionToken = tokens.optString("session");
        } else {
            m11SessionToken = null;
        }

        JSONObject cacheTokens = json.optJSONObject("cacheTokens");
        if (cacheTokens != null) {
            this.imagesCacheTimestamp = cacheTokens.optString("imagesCacheTimestamp");
        } else {
            this.imagesCacheTimestamp = null;
        }

        // Inside deviceInfo, missing fields become "". Without deviceInfo, the legacy id is null
        // and the device name is "".
        JSONObject deviceInfo = json.optJSONObject("deviceInfo");
        if (deviceInfo != null) {
            legacyDeviceId = deviceInfo.optString("legacyId");
            String m11DeviceVuid = deviceInfo.optString("vuid");
            deviceName = deviceInfo.optString("deviceName");
            // vuid is set only when the response carries a non-empty value. Otherwise it stays
            // null until setVuid is called.
            if (!TextUtils.isEmpty(m11DeviceVuid)) {
                ItvLog.d(TAG, "getDeviceVuid from session result: %s", m11DeviceVuid);
                setVuid(m11DeviceVuid);
            }
        } else {
            legacyDeviceId = null;
            deviceName = "";
        }
    }

    public long getLimitAutoPlayTime() {
        return limitAutoPlayTime;
    }

    public int getLimitAutoPlayEpisodesCount() {
        return limitAutoPlayEpisodesCount;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public int getReverseEpg() {
        return reverseEpg;
    }

    public boolean getSystemEnabledPPV() {
        return systemEnabledPPV;
    }

    public void setReverseEpg(final int reverseEpg) {
        this.reverseEpg = reverseEpg;
    }

    public int getFutureEpg() {
        return futureEpg;
    }

    public int getQuotaWarningThreshold() {
        return quotaWarningThreshold;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * This returns the internal list itself, so changes made through it also affect getEndPoint
     * and getEndPointUrl.
     */
    public List<EndPoint> getEndPoints() {
        return endPoints;
    }

    public int getPlayReportTimeIntervalSec() {
        return playReportTimeIntervalSec;
    }

    /**
     * Returns null when no endpoint matches the id.
     */
    public String getEndPointUrl(final EndPoint.Id id) {
        final EndPoint endPoint = getEndPoint(id);
        return endPoint != null ? endPoint.getBaseUrl() : null;
    }

    public Map<String, String> getAuthorizationHeader() {
        return authHeader;
    }

    /**
     * The first endpoint whose name matches id.name() wins; null means none matched.
     */
    public EndPoint getEndPoint(final EndPoint.Id id) {
        for(final EndPoint endPoint : endPoints) {
            if (endPoint.getName().equals(id.name())) {
                return endPoint;
            }
        }
        return null;
    }

    public boolean isPurchaseAllowed() {
        return purchaseAllowed;
    }

    public void setVuid(final String vuid) {
        this.vuid = vuid;
    }

    public String getVuid() {
        return vuid;
    }

    public String getM11SessionToken() {
        return m11SessionToken;
    }

    public String getImagesCacheTimestamp() {
        return imagesCacheTimestamp;
    }

    public String getLegacyDeviceId() {
        return legacyDeviceId;
    }

    public void setImagesCacheTimestamp(String imagesCacheTimestamp) {
        this.imagesCacheTimestamp = imagesCacheTimestamp;
    }
}

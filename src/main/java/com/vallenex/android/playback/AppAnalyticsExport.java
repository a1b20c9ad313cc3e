/*
 * Turns the player's analytics export packets into display strings stored in an
 * AnalyticsEntriesContainer. A player must be attached with setPlayer first. While it is null, the
 * forwarding methods and the event callback return without doing anything, and destroy sets it
 * back to null. Each callback reads the packet as a JSON array and routes every element by its "t"
 * field to a parser. The parsers format fields into text: bitrates in rounded kbps, error codes
 * mapped through a fixed table, and codec error times as clock time.
 */
package com.vallenex.android.playback;

import android.text.TextUtils;

import com.vallenex.android.utils.ItvLog;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsFilter;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAnalyticsExport implements VOOSMPAnalyticsExportListener{

    private static final String TAG = "AppAnalyticsExport";


    /**
     * Null until setPlayer is called; each method that reaches the player checks it first.
     */
    protected VOCommonPlayer commonPlayer                      = null;
    private VOOSMPAnalyticsInfo analyticsInfo;
    /**
     * Receives every parsed value; the parsers write into it instead of returning results.
     */
    private AnalyticsEntriesContainer analyticsEntriesContainer;
    private VOOSMPAnalyticsFilter analyticsFilter;

    public AppAnalyticsExport(AnalyticsEntriesContainer analyticsEntriesContainer) {
        this.analyticsEntriesContainer = analyticsEntriesContainer;
        analyticsFilter = new VOOSMPAnalyticsFilter();
    }

    /**
     * With no player attached this call has no effect on any player.
     */
    public void enableAnalyticsExport(boolean enabled) {
        if(null!=commonPlayer)
            commonPlayer.enableAnalyticsExport(enabled);
    }

    public void setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener) {
        if(null!=commonPlayer)
            commonPlayer.setAnalyticsExportListener(listener);
    }

    public void setPlayer(VOCommonPlayer mPlayer) {
        // Replaces any previous player; passing null detaches, just as destroy does.
        commonPlayer = mPlayer;
    }

    /**
     * events types:
     * fps - afr
     * resolution (w,h in pixels) - vidres
     * audio bitrate, video bitrate - sbr
     * Latency - lat
     * total frame count - tfc
     * frame dropped - frdrp
     * playing bitrate - pbr
     * media mime type (codec) - codec
     * decoder types - decoder
     * stream errors - error
     * codec error - coderr
     */
    @Override
    public void onVOAnalyticsEvent() {
        // Events that arrive before setPlayer or after destroy are dropped here.
        if(commonPlayer == null) return;

        String analyticsJSONString = commonPlayer.getAnalyticsExportPacket();
        try {
            // A packet that is not a JSON array, or an element that is not an object, throws
            // JSONException. Elements handled before the failure keep their updates, and the rest
            // are skipped.
            JSONArray rootNode = new JSONArray(analyticsJSONString);
            for (int i = 0; i < rootNode.length(); i++) {
                JSONObject nextChildNode = rootNode.getJSONObject(i);
                // optString returns an empty string when "t" is missing, which matches no case, so
                // unknown or missing types are skipped without a log.
                String nodeType = nextChildNode.optString("t");

                switch (nodeType){
                    case "afr":
                        parseFPS(nextChildNode);
                        break;
                    case "vidres":
                        parseResolution(nextChildNode);
                        break;
                    case "sbr":
                        parseVideoAudioBitrate(nextChildNode);
                        break;
                    case "lat":
                        parseLatency(nextChildNode);
                        break;
                    case "tfc":
                        parseTotalFrameCount(nextChildNode);
                        break;
                    // No fields of a drop entry are read; each entry adds one to the container's
                    // count.
                    case "frdrp":
                        countFrameDropped();
                        break;
                    case "pbr":
                        parsePlayingBitrate(nextChildNode);
                        break;
                    case "codec":
                        parseCodecInfo(nextChildNode);
                        break;
                    case "decoder":
                        parseDecoderType(nextChildNode);
                        break;
                    // Error entries are logged in full before being reduced to a short message.
                    case "error":
                        ItvLog.e(TAG, "onVOAnalyticsEvent - %s", nextChildNode);
                        parseStreamEror(nextChildNode);
                        break;
                    case "coderr":
                        ItvLog.e(TAG, "onVOAnalyticsEvent - %s", nextChildNode);
                        parseCodecEror(nextChildNode);
                        break;
                }
            }
        } catch (JSONException e) {
            // A parse failure is only printed; the container keeps whatever values it held before.
            e.printStackTrace();
        }
    }

    public void destroy(){
        // After this point the callback and both forwarding methods return early; no call is made
        // on the player.
        if(commonPlayer == null){
            return;
        }
        commonPlayer = null;
    }

    private void parseFPS(JSONObject nextChildNode) {
        double fps = nextChildNode.optDouble("fps");  // frames per second
        // Formats with the default locale, so the decimal separator can vary by device: 29.973
        // becomes "29.97" under an English locale, and a missing fps prints as NaN.
        analyticsEntriesContainer.setFPS(String.format("%.2f", fps));
    }

    private void parseResolution(JSONObject nextChildNode) {
        int vidWidth = nextChildNode.optInt("w"); // width
        int vidHeight = nextChildNode.optInt("h");// height
        // A missing width or height reads as 0, giving for example "0 x 1080".
        analyticsEntriesContainer.setResolution(String.format("%d x %d", vidWidth, vidHeight));
    }

    private void parseVideoAudioBitrate(JSONObject nextChildNode) {
        long v_br = nextChildNode.optLong("vbr");  // video bitrate
        long a_br = nextChildNode.optLong("abr"); // audio bitrate
        // Missing bitrates read as 0 and show as "0 kbps".
        analyticsEntriesContainer.setVideoBitrate(formatBitrate(v_br));
        analyticsEntriesContainer.setAudioBitrate(formatBitrate(a_br));
    }

    private void parseLatency(JSONObject rootNode) {
        long latency = rootNode.optLong("time");
        // The time value is shown unchanged with a ms suffix, so 120 becomes "120 ms".
        analyticsEntriesContainer.setLatency(latency+" ms");
    }

    private void parseTotalFrameCount(JSONObject rootNode) {
        int totalFrameCount = rootNode.optInt("cnt");
        // The count is passed through unformatted; a missing cnt gives 0.
        analyticsEntriesContainer.setFrameCount(totalFrameCount);
    }

    private void parsePlayingBitrate(JSONObject rootNode) {
        String bitrate = formatBitrate(rootNode.optLong("br"));
        analyticsEntriesContainer.setPlayingBitrate(bitrate);
    }

    private void parseCodecInfo(JSONObject rootNode) {
        // The mm string is shown as received; a missing field gives an empty string.
        analyticsEntriesContainer.setCodecInfo(rootNode.optString("mm"));
    }

    /**
     * Collapses player decoder keys into display labels; keys that are not listed are shown
     * exactly as received.
     */
    private static final Map<String, String> DECODER_KEY_TO_NAME = new HashMap<>();

    static {
        DECODER_KEY_TO_NAME.put("None", "sofware");
        DECODER_KEY_TO_NAME.put("SW", "software");
        DECODER_KEY_TO_NAME.put("IOMX", "hardware");
        DECODER_KEY_TO_NAME.put("MC", "hardware");
        DECODER_KEY_TO_NAME.put("HW", "hardware");
        DECODER_KEY_TO_NAME.put("AUTO", "hardware");
    }

    private void parseDecoderType(JSONObject rootNode) {

        String decoderName = rootNode.optString("imp");
        String unifiedDecoderName = DECODER_KEY_TO_NAME.get(decoderName);
        // TextUtils.isEmpty also covers the null returned for unknown keys. For example, "MC"
        // becomes "hardware", while an unlisted key stays raw.
        if (!TextUtils.isEmpty(unifiedDecoderName)) {
            decoderName = unifiedDecoderName;
        }

        String type = rootNode.optString("type");
        // Only audio and video entries update the container; any other type is logged and dropped.
        switch (type) {
            case "audio":
                analyticsEntriesContainer.setAudioDecoderType(decoderName);
                break;
            case "video":
                analyticsEntriesContainer.setVideoDecoderType(decoderName);
                break;
            default:
                ItvLog.w(TAG, "Unknown decoder in analytics event: " + rootNode);
        }
    }

    private void parseStreamEror(JSONObject rootNode) {
        String category = rootNode.optString("cat");
        String reason = rootNode.optString("rsn");
        // Both fields come from optString, so missing values become empty strings rather than
        // null.
        analyticsEntriesContainer.setStreamError(getErrMessage(category, reason));
    }

    private void parseCodecEror(JSONObject rootNode) {

        long ts = rootNode.optLong("ts");
        String dateStr;

        // Larger values are taken as epoch milliseconds and shown as a medium-length time in the
        // device locale, without the date.
        if (ts > 946684800000L) { // if greater than Jan 1 2000
            // preferred method:
            Date date = new Date(ts);
            SimpleDateFormat dateformat = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM);
            dateStr = dateformat.format(date);
        } else {
            // fallback method
            long totalSeconds = ts / 1000L;
            long hours = totalSeconds / 3600;
            long remainingHours = totalSeconds - (hours * 3600);
            long minutes = remainingHours / 60;
            long seconds = remainingHours % 60;

            dateStr = String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        analyticsEntriesContainer.setCodecError("last occurred at " + dateStr);
    }

    private void countFrameDropped(){
        analyticsEntriesContainer.countFrameDropped();
    }

    /**
     * convert bitrate from bps to kbps;
     * @param bitrate bitrate in bps
     * @return kbps string
     */
    private static String formatBitrate(long bitrate){
        // Rounds half up to whole kbps: 1499 gives 1 + 0 = 1, and 1500 gives 1 + 1 = 2.
        long br = bitrate / 1000 + ((bitrate % 1000) < 500 ? 0 : 1); // round to int
        return br + " kbps";
    }

    /**
     * Builds "[CATEGORY] message" with an optional DRM line, where the reason has the form code or
     * code:drm. For example, category "drm" with reason "dec:42" gives "[DRM] Failure at
     * decryption stage", then a newline, "DRM code" and the name MinervaPlayer returns for 42. An
     * unknown code keeps the whole reason text, colon part included.
     */
    private String getErrMessage(String category, String reason) {
        String message = reason;

        // Only the first two colon-separated parts are used; anything after a second colon is
        // ignored.
        String[] vcaErr = reason.split(":");
        String errCode = vcaErr[0]; // vo error code

        String drmErr = "";
        if(vcaErr.length > 1) {
            drmErr = vcaErr[1];
            try {
                // A non-numeric DRM code falls into the catch and is shown raw.
                drmErr = MinervaPlayer.getDrmErrorName(Integer.parseInt(drmErr));
            } catch (NumberFormatException e) {
                // keep the raw DRM code
            }
        }

        // The lookup uses the code before the colon and is case-sensitive.
        String knownError = VO_ANALYTICS_ERRORS.get(errCode);
        if (knownError != null) {
            message = knownError;
        }

        // The category is upper-cased with Locale.ROOT, so the result does not depend on the
        // device language.
        return String.format(Locale.ROOT, "[%s] %s %s", category.toUpperCase(Locale.ROOT), message,
                (!TextUtils.isEmpty(drmErr) ? "\nDRM code " + drmErr : ""));
    }

    /**
     * VO Error code - error message mapping
     */
    private static final Map<String, String> VO_ANALYTICS_ERRORS = new HashMap<>();
    /**
     * Keys are the codes found before any colon in an error reason; values replace the reason in
     * the shown message.
     */
    static
    {
        VO_ANALYTICS_ERRORS.put("conn_err", "Http connection error");
        VO_ANALYTICS_ERRORS.put("sock_err", "Fail to read http socket");
        VO_ANALYTICS_ERRORS.put("dns_err", "DNS lookup failure");
        VO_ANALYTICS_ERRORS.put("out_of_mem", "Out of memory");
        VO_ANALYTICS_ERRORS.put("Unknown", "Unknown error");
        VO_ANALYTICS_ERRORS.put("res_lar", "HTTP RESPONSE from server is too large to process");
        VO_ANALYTICS_ERRORS.put("res_to", "The response of HTTP GET takes too long and leads to TIMEOUT error");
        VO_ANALYTICS_ERRORS.put("url_err", "HTTP REDIRECTION with new url returns error");
        VO_ANALYTICS_ERRORS.put("no_loc", "HTTP REDIRECTION response has no location field");
        VO_ANALYTICS_ERRORS.put("ini", "Failure at DRM library initialization stage");
        VO_ANALYTICS_ERRORS.put("art", "Failure at acquiring rights stage");
        VO_ANALYTICS_ERRORS.put("rky", "Failure at key registration stage");
        VO_ANALYTICS_ERRORS.put("urky", "Failure at un-registering key stage");
        VO_ANALYTICS_ERRORS.put("rtv", "Failure at data retrieval stage");
        VO_ANALYTICS_ERRORS.put("dec", "Failure at decryption stage");
        VO_ANALYTICS_ERRORS.put("svo", "Failure at video output setting");
        VO_ANALYTICS_ERRORS.put("des", "Failure at destroy stage");
        VO_ANALYTICS_ERRORS.put("vhs", "Failure at handshake stage");
        VO_ANALYTICS_ERRORS.put("gui", "Failure at getting Unique Identifier stage");
        VO_ANALYTICS_ERRORS.put("sui", "Failure at setting Unique Failure at setting Unique");
        VO_ANALYTICS_ERRORS.put("scb", "Failure at setting callback stage");
        VO_ANALYTICS_ERRORS.put("sok", "Failure at storing offline key stage");
        VO_ANALYTICS_ERRORS.put("dky", "Failure at deleting all keys stage");
        VO_ANALYTICS_ERRORS.put("exp", "Failure at checking remaining expiration time stage");
        VO_ANALYTICS_ERRORS.put("ver", "Failure at DRM verification stage");
        VO_ANALYTICS_ERRORS.put("issl", "Failure at initialize SSL stage");
        VO_ANALYTICS_ERRORS.put("set", "Failure when setting up verification information and DRM parameters");
        VO_ANALYTICS_ERRORS.put("cpd", "Failure at connection and provisioning stage");
        VO_ANALYTICS_ERRORS.put("ipro", "Failure when checking if device is provisioned");
        VO_ANALYTICS_ERRORS.put("ccn", "Failure at checking key server connection stage");
        VO_ANALYTICS_ERRORS.put("rst", "Failure at resetting stream stage");
        VO_ANALYTICS_ERRORS.put("open", "Failure at URL opening stage");
        VO_ANALYTICS_ERRORS.put("clos", "Failure at DRM close stage");
        VO_ANALYTICS_ERRORS.put("spro", "Failure when processing SETUPPROVISIONING on iOS");
        VO_ANALYTICS_ERRORS.put("pro", "Failure when processing PROVISIONDEVICE on iOS");

        VO_ANALYTICS_ERRORS.put("pl_stale", "Playlist stale");
        VO_ANALYTICS_ERRORS.put("fmt_unkn", "Content format not recognized");
        VO_ANALYTICS_ERRORS.put("fmt_bad", "Content format bad");
    }
}

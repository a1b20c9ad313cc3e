// Stand-in for the player SDK: MIME type helpers for the codec check.
package com.telvinex.OSMPUtils;

public class voMimeTypes {
    public static boolean isVideo(String mimeType) { return mimeType != null && mimeType.startsWith("video/"); }
    public static boolean isAudio(String mimeType) { return mimeType != null && mimeType.startsWith("audio/"); }

    public static String getDefaultCodecFromMimeType(String mimeType) {
        switch (mimeType) {
            case "video/avc": return "avc1";
            case "video/hevc": return "hvc1";
            case "audio/mp4a-latm": return "mp4a";
            case "audio/ac3": return "ac-3";
            case "audio/eac3": return "ec-3";
            default: return null;
        }
    }
}

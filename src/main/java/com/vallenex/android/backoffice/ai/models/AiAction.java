/*
 * Parses one action object from a JSON reply into final fields: an action type, a time value, a
 * content string, and a URI built from that content under the item path. Absent keys fall back to
 * the org.json defaults of an empty string or 0.
 */
package com.vallenex.android.backoffice.ai.models;

import org.json.JSONObject;

public class AiAction {
    private static final String URI = "/api/content/item/";

    static public enum ActionType {
        PLAY, UNKNOWN
    }

    public ActionType getType() {
        return type;
    }

    public long getBookmark() {
        return bookmark;
    }

    public String getContent() {
        return content;
    }

    public String getUri() {
        return uri;
    }

    private final ActionType type;
    private final long bookmark;
    private final String content;
    private final String uri;

    public AiAction(JSONObject jsonObject) {
        type = getActionType(jsonObject.optString("type"));
        bookmark = jsonObject.optLong("time");
        content = jsonObject.optString("content");
        // Example: content "Movie|42" gives "/api/content/item/movie/42"; empty content leaves
        // just the prefix.
        uri = URI + content.toLowerCase().replace("|", "/");
    }

    /**
     * Only the exact, case-sensitive "play" yields PLAY.
     */
    private ActionType getActionType(String answerType) {
        ActionType type;
        switch (answerType) {
            case "play":
                type = ActionType.PLAY;
                break;
            default:
                type = ActionType.UNKNOWN;
        }
        return type;
    }
}

/*
 * Describes a prompt the chat can offer: an id, a display name, a type, a URI, and a pair of
 * drawable ids for the normal and selected states. Prompts are built from JSON, from a type plus
 * two drawables, or from a bare URI string; name and URI stay settable afterwards.
 */
package com.vallenex.android.backoffice.ai.models;

import com.vallenex.android.R;

import org.json.JSONObject;

public class Prompt {
    static public enum PromptType {
        API, CHAT, NEW_SESSION, CHAT_VOICE, UNKNOWN
    }
    /**
     * VOICE and KEYBOARD share the CHAT_VOICE type and differ only in their drawables; SESSION has
     * type NEW_SESSION.
     */
    public static Prompt VOICE = new Prompt(PromptType.CHAT_VOICE, R.drawable.ai_voice, R.drawable.ai_voice_selected);
    public static Prompt KEYBOARD = new Prompt(PromptType.CHAT_VOICE, R.drawable.ai_session_keyboard, R.drawable.ai_session_keyboard_selected);
    public static Prompt SESSION = new Prompt(PromptType.NEW_SESSION, R.drawable.ai_session, R.drawable.ai_session_selected);

    public String getId() {
        return id;
    }

    private final String id;
    private String name;
    private final PromptType type;
    private String uri;
    private final int imageId;
    private final int imageIdSelected;

    public String getName() {
        return name;
    }

    public PromptType getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public int getImageId() {
        return imageId;
    }

    public int getImageIdSelected() {
        return imageIdSelected;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Absent keys become empty strings via optString; both image ids are -1, meaning no drawable.
     */
    public Prompt(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        name = jsonObject.optString("name");
        type = getType(jsonObject.optString("type"));
        uri = jsonObject.optString("uri");
        imageId = -1;
        imageIdSelected = -1;
    }

    /**
     * id is null here, and name and uri start null until setName or setUri is called.
     */
    public Prompt(PromptType type, int imageId, int imageIdSelected) {
        id = null;
        name = null;
        this.type = type;
        uri = null;
        this.imageId = imageId;
        this.imageIdSelected = imageIdSelected;
    }

    /**
     * The URI doubles as the display name, and the type is always CHAT.
     */
    public Prompt(String uri) {
        id = null;
        name = uri;
        type = PromptType.CHAT;
        this.uri = uri;
        imageId = -1;
        imageIdSelected = -1;
    }

    /**
     * Only "chat" and "api" are recognised, case-sensitively, so JSON can never yield NEW_SESSION
     * or CHAT_VOICE; those come only through the type-and-drawables constructor.
     */
    private PromptType getType(String type) {
        PromptType promptType;
        switch (type) {
            case "chat":
                promptType = PromptType.CHAT;
                break;
            case "api":
                promptType = PromptType.API;
                break;
            default:
                promptType = PromptType.UNKNOWN;
        }
        return promptType;
    }
}

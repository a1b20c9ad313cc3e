/*
 * Builds a read-only view of one JSON reply item: its kind, its timestamp, a single display field
 * chosen from the "fields" object, and its actions, each parsed by AiAction. The constructor fills
 * every final field in one pass. Private helpers map the type string to an enum and turn the
 * optional "actions" array into a list. Parsing stops with JSONException when "fields" or an
 * action entry is not a JSON object.
 */
package com.vallenex.android.backoffice.ai.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiItem {

    public static enum AiItemType {
        TEXT, IMAGE, UNKNOWN
    }

    public static enum FieldType {
        TEXT, IMAGE, SVG, UNKNOWN
    }

    public AiItemType getType() {
        return type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public String getFieldUrl() {
        return fieldUrl;
    }

    public List<AiAction> getAiActionsList() {
        return aiActionsList;
    }

    private final AiItemType type;
    private final String timestamp;
    private final FieldType fieldType;
    private final String fieldUrl;
    private final List<AiAction> aiActionsList;

    public AiItem(JSONObject jsonObject) throws JSONException {

        type = getItemType(jsonObject.optString("type"));
        timestamp = jsonObject.optString("timestamp");
        // Only one field is kept. "text" wins whenever its key exists, even if its value is empty,
        // while "svg" and then "image" are taken only when non-empty. Otherwise the type is
        // UNKNOWN with an empty URL, as when "fields" is absent.
        if (jsonObject.has("fields")) {
            JSONObject fields = jsonObject.getJSONObject("fields");
            if (fields.has("text")) {
                fieldType = FieldType.TEXT;
                fieldUrl = fields.optString("text");
            } else if (fields.has("svg") && !TextUtils.isEmpty(fields.optString("svg"))) {
                fieldType = FieldType.SVG;
                fieldUrl = fields.optString("svg");
            } else if (fields.has("image") && !TextUtils.isEmpty(fields.optString("image"))) {
                fieldType = FieldType.IMAGE;
                fieldUrl = fields.optString("image");
            } else {
                fieldType = FieldType.UNKNOWN;
                fieldUrl = "";
            }
        } else {
            fieldType = FieldType.UNKNOWN;
            fieldUrl = "";
        }

        aiActionsList = getAiActionsList(jsonObject.optJSONArray("actions"));
    }

    /**
     * A missing array arrives as null from optJSONArray and yields an empty list, so
     * getAiActionsList never returns null.
     */
    private List<AiAction> getAiActionsList(JSONArray jsonArray) throws JSONException {
        List<AiAction> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new AiAction(jsonArray.getJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * Matching is exact and case-sensitive; an absent type arrives as "" from optString and maps
     * to UNKNOWN.
     */
    private AiItemType getItemType(String itemType) {
        AiItemType type;
        switch (itemType) {
            case "text":
                type = AiItemType.TEXT;
                break;
            case "image":
                type = AiItemType.IMAGE;
                break;
            default:
                type = AiItemType.UNKNOWN;

        }
        return type;
    }

    /**
     * Maps "text", "image" and "svg" to their FieldType, case-sensitively, and any other string to
     * UNKNOWN.
     */
    private FieldType getFieldType(String fieldType) {
        FieldType type;
        switch (fieldType) {
            case "text":
                type = FieldType.TEXT;
                break;
            case "image":
                type = FieldType.IMAGE;
                break;
            case "svg":
                type = FieldType.SVG;
                break;
            default:
                type = FieldType.UNKNOWN;
        }
        return type;
    }
}

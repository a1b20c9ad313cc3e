/*
 * Parses a smart-highlights response into public fields: basic program strings, a list of teams,
 * and three groups of raw JSON items for highlights, plays and players. All parsing happens in the
 * JSON constructor, which throws JSONException when all three item lists come out empty.
 * Parcelling carries only the three string fields, so an unparceled copy has null lists and
 * objects and isEncrypted false.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItvSmartHighlightData implements Parcelable {

    private static final String TAG = "ItvSmartHighlightData";

    public ItvSmartHighlightData(JSONObject responseData) throws JSONException {

        // getJSONObject throws JSONException when smart_highlights is missing, so such a response
        // fails before any field is set.
        JSONObject smart_highlights = responseData.getJSONObject("smart_highlights");

        /* NOTE: get basic program information from JSON */
        this.title = responseData.optString("title");
        // Like the title lookup, these use opt methods, so a missing key gives an empty string or
        // false instead of an exception.
        this.posterHorizontal = responseData.optString("poster_horizontal");
        this.sportWatermark =responseData.optString("sport_watermark");
        this.isEncrypted = responseData.optBoolean("encrypted");

        /* NOTE: fetch information of all teams of this game/program */
        this.teams = new ArrayList<Team>();
        // A missing teams array leaves teams empty, but each entry present must be an object with
        // type, id, name and logo strings, or the Team constructor throws and the whole parse
        // fails.
        JSONArray teamsArray = responseData.optJSONArray("teams");
        if (teamsArray != null) {
            for (int i = 0; i < teamsArray.length(); i++) {
                JSONObject teamObject = teamsArray.getJSONObject(i);
                Team team = new Team(teamObject);
                this.teams.add(team);
            }
        }

        /* NOTE: collect the highlight items */
        this.gameRecapObject = smart_highlights.optJSONObject("highlights");
        // The highlights object is used without a null check, so the response is expected to
        // contain it; only a missing items array inside it is tolerated, leaving the list empty.
        // The plays and players blocks below follow the same rule.
        JSONArray gameRecapItemsArray = this.gameRecapObject.optJSONArray("items");
        this.gameRecapItems = new ArrayList<JSONObject>();
        for (int i = 0; gameRecapItemsArray != null && i < gameRecapItemsArray.length(); i++) {
            JSONObject item = gameRecapItemsArray.getJSONObject(i);
            this.gameRecapItems.add(item);
        }

        /* NOTE: collect plays items */
        this.playsObject = smart_highlights.optJSONObject("plays");
        this.playsItems  = new ArrayList<JSONObject>();
        JSONArray playsItemsArray = this.playsObject.optJSONArray("items");
        for (int i = 0; playsItemsArray != null && i < playsItemsArray.length(); i++) {
            JSONObject item = playsItemsArray.getJSONObject(i);
            this.playsItems.add(item);
        }

        /* NOTE: collect players items */
        this.playersObject = smart_highlights.optJSONObject("players");
        this.playersItems  = new ArrayList<JSONObject>();
        JSONArray playersItemsArray = this.playersObject.optJSONArray("items");
        for (int i = 0; playersItemsArray != null && i < playersItemsArray.length(); i++) {
            JSONObject item = playersItemsArray.getJSONObject(i);
            this.playersItems.add(item);
        }

        // For example, two highlight items with empty plays and players lists pass, while zero
        // items in all three groups throws, so any constructed instance holds at least one item.
        boolean allTypesAreEmpty =
                this.gameRecapItems.isEmpty() &&
                this.playsItems.isEmpty() &&
                this.playersItems.isEmpty();
        if(allTypesAreEmpty){
            throw new JSONException("SmartHighlight Live: no data from the server!");
        }
    }

    /**
     * Reads the three strings in the order writeToParcel writes them; every other field keeps its
     * Java default, null or false.
     */
    protected ItvSmartHighlightData(Parcel source) {
        title = source.readString();
        posterHorizontal = source.readString();
        sportWatermark = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(posterHorizontal);
        dest.writeString(sportWatermark);
    }

    public static final Creator<ItvSmartHighlightData> CREATOR = new Creator<ItvSmartHighlightData>() {
        @Override
        public ItvSmartHighlightData createFromParcel(Parcel in) {
            return new ItvSmartHighlightData(in);
        }

        @Override
        public ItvSmartHighlightData[] newArray(int size) {
            return new ItvSmartHighlightData[size];
        }
    };

    /**
     * Prints every field, including the full JSON objects and item lists, so the output grows with
     * the size of the response.
     */
    @Override
    public String toString() {
        return "ItvSmartHighlightData{" +
                "gameRecapObject=" + gameRecapObject +
                ", playsObject=" + playsObject +
                ", playersObject=" + playersObject +
                ", gameRecapItems=" + gameRecapItems +
                ", playsItems=" + playsItems +
                ", playersItems=" + playersItems +
                ", title='" + title + '\'' +
                ", posterHorizontal='" + posterHorizontal + '\'' +
                ", sportWatermark='" + sportWatermark + '\'' +
                ", isEncrypted=" + isEncrypted +
                ", teams=" + teams +
                '}';
    }

    public JSONObject gameRecapObject;
    public JSONObject playsObject;
    public JSONObject playersObject;
    public List<JSONObject> gameRecapItems;
    public List<JSONObject> playsItems;
    public List<JSONObject> playersItems;

    public String   title;
    public String   posterHorizontal;
    public String   sportWatermark;
    public boolean  isEncrypted;
    public List<Team> teams;

    /**
     * One team parsed from a teams entry; all four keys are required, and an unrecognised type
     * string becomes UNKNOWN instead of failing.
     */
    public static class Team {
        public TeamType   teamType;
        public String     id;
        public String     name;
        public String     logo;

        public Team(JSONObject teamObject) throws JSONException {
            this.teamType = TeamType.getTeamType(teamObject.getString("type"));
            this.id = teamObject.getString("id");
            this.name = teamObject.getString("name");
            this.logo = teamObject.getString("logo");
        }
    }

    public enum TeamType{
        HOME("home"), AWAY("away"), UNKNOWN("unknown");

        String type;

        TeamType(String a_type) {
            this.type = a_type;
        }

        /**
         * Compares each constant's type by exact, case-sensitive equality and returns the first
         * match; for example home gives HOME, while Home or any other value falls through to
         * UNKNOWN.
         */
        static TeamType getTeamType(String player_type) {
            for (TeamType t : TeamType.values()) {
                if (t.type.equals(player_type)) {
                    return t;
                }
            }
            return TeamType.UNKNOWN;
        }
    }
}

/*
 * Models a TV channel as a Playable whose channel fields live in a separate TvChannelUnit, with
 * default methods forwarding to getTvChannelUnit(). fromJSON picks the concrete class from
 * "contentType" and hands parsing to ItvJSONParser. toJSON builds a JSON object with nested
 * channel rules, images and playback resources. getChannel finds the channel for either a channel
 * or a program.
 */
package com.vallenex.android.interfaces;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.constants.ItvObjectType;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The basic TV channel interface
 */

public interface TvChannel extends Playable, TvChannelUnit
{
    TvChannelUnit getTvChannelUnit();
    void setTvChannelUnit(TvChannelUnit tvChannelUnit);

    /* Conjoined ItvChannelObject fields */
    default String getChannelId()
    {
        return getTvChannelUnit().getChannelId();
    }

    default String getCallSign()
    {
        return getTvChannelUnit().getCallSign();
    }

    default String getChannelNumber()
    {
        return getTvChannelUnit().getChannelNumber();
    }

    default int getChannelIntNumber()
    {
        return getTvChannelUnit().getChannelIntNumber();
    }

    default boolean isCatchupEnabled()
    {
        return getTvChannelUnit().isCatchupEnabled();
    }

    default boolean isNDVREnabled()
    {
        return getTvChannelUnit().isNDVREnabled();
    }

    default TvChannelUnit.ChannelType getChannelType()
    {
        return getTvChannelUnit().getChannelType();
    }

    static TvChannel fromJSON(JSONObject json) throws JSONException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException
    {
        // contentType must exactly match an ItvObjectType constant name. Otherwise valueOf throws
        // IllegalArgumentException, which is unchecked and so not listed above. A missing key
        // throws JSONException from getString.
        return (TvChannel) ItvJSONParser.parse(ItvObjectType.valueOf(json.getString("contentType")).getDefaultClass(), json);
    }

    default JSONObject toJSON() throws JSONException
    {
        JSONObject result = new JSONObject();
        // Only an adult value of exactly 1 is written as true; 0 or 2 gives false.
        result.put("adult", getAdult() == 1);
        result.put("callSign", getCallSign());
        // getChannelType() must be non-null. Its name, such as LIVE_LINK, is the form
        // ChannelType.parse reads back.
        result.put("channelType", getChannelType().name());
        result.put("children", getChildren());
        result.put("contentId", getContentId());
        result.put("contentType", getType().name());
        // Without a default resource this is written as false rather than throwing a
        // NullPointerException.
        result.put("encrypted", getDefaultPlayableResource() != null && getDefaultPlayableResource().isEncrypted());
        result.put("number", getChannelNumber());
        result.put("parentalLevel", getRatingData());
        result.put("title", getTitle());
        result.put("uri", getUri());

        JSONObject rulesJSON = new JSONObject();
        rulesJSON.put("catchupTv", isCatchupEnabled());
        rulesJSON.put("networkRecordable", isNDVREnabled());
        result.put("channelRules", rulesJSON);

        // Images and resources are each wrapped one level deep, giving "images": {"image": [...]}
        // and "playbackResources": {"resource": [...]}. Each element is built by that item's own
        // toJSON.
        final JSONObject imageJSON = new JSONObject();
        final JSONArray images = new JSONArray();

        imageJSON.put("image", images);
        for (ItvCommonObject.Image image: getImages())
        {
            images.put(image.toJSON());
        }
        result.put("images", imageJSON);

        final JSONObject resourceJSON = new JSONObject();
        final JSONArray resources = new JSONArray();

        resourceJSON.put("resource", resources);
        final ArrayList<PlayableResource> playableResources = getMultiplePlayableResources();
        for (PlayableResource resource : playableResources)
        {
            resources.put(resource.toJSON());
        }
        result.put("playbackResources", resourceJSON);
        return result;
    }

    /**
     * Returns the item itself for a channel and the program's channel for a program. Anything else
     * returns null, including null input, since instanceof is false for null.
     */
    static TvChannel getChannel(CommonInfo commonInfo)
    {
        if (commonInfo instanceof TvChannel)
        {
            return (TvChannel) commonInfo;
        }
        else if (commonInfo instanceof TvProgram)
        {
            return ((TvProgram) commonInfo).getChannel();
        }
        else
        {
            return null;
        }
    }
}

/*
 * Holds one push notification's display fields plus an id and send time, and converts it to and
 * from the JSON text that PushNotificationsCache stores on disk. Instances are created only
 * through Builder, which generates an id when none is given, and createFromJSON uses the same
 * Builder. The four cached-file prefixes here are joined to a notification id as prefix + "." + id
 * to name that notification's files in the cache folder. getDebugInfo queries the cache singleton,
 * so PushNotificationsCache.init must have run first.
 */
package com.vallenex.android.pushnotifications;

import android.text.TextUtils;

import com.vallenex.android.utils.ItvLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationPayload
{
    private static final String TAG = "DebugPushNotifications";

    static final String PAYLOAD_CACHED_FILE = "pn-payload";
    static final String SMALL_ICON_CACHED_FILE = "pn-small-icon-cache";
    static final String LARGE_ICON_CACHED_FILE = "pn-large-icon-cache";
    static final String IMAGE_CACHED_FILE = "pn-image-cache";

    /**
     * These public, final display fields are null when the builder never set them, or empty
     * strings when read from JSON that lacks the key.
     */
    public final String title;
    public final String body;
    public final String smallIcon;
    public final String largeIcon;
    public final String image;
    /**
     * Only Builder.build sets these, so a built payload's id is never null. sentDate stays 0 when
     * the builder had none.
     */
    private String id;
    private long sentDate;

    private PushNotificationPayload(String title, String body, String smallIcon, String largeIcon, String image)
    {
        this.title = title;
        this.body = body;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.image = image;
    }

    private void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    private void setSentDate(long sentDate)
    {
        this.sentDate = sentDate;
    }

    public long getSentDate()
    {
        return sentDate;
    }

    /**
     * With the real cache this throws a RuntimeException if the cache is not initialized. The
     * three cached flags look up the files named from this payload's id.
     */
    public String getDebugInfo(File folder)
    {
        return "id: " + id +
                "; title: " + title +
                "; body: " + body +
                "; smallIcon: " + smallIcon +
                "; largeIcon: " + largeIcon +
                "; image: " + image +
                "; isSmallIconCached: " + PushNotificationsCache.getInstance().isSmallIconCached(getId()) +
                "; isLargeIconCached: " + PushNotificationsCache.getInstance().isLargeIconCached(getId()) +
                "; isImageCached: " + PushNotificationsCache.getInstance().isImageCached(getId());
    }

    public static boolean isUrlResource(String resource)
    {
        return resource != null && TextUtils.indexOf(resource, "//") > 0;
    }

    /**
     * JSONObject.put with a null value removes the key, so null fields are left out of the result.
     * The method returns null if put throws.
     */
    JSONObject serializeToJSON()
    {
        JSONObject res = new JSONObject();
        try {
            res.put("title", title);
            res.put("body", body);
            res.put("smallIcon", smallIcon);
            res.put("largeIcon", largeIcon);
            res.put("image", image);
            res.put("sentDate", sentDate);
            res.put("id", id);
            return res;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null for null or empty text, for malformed JSON, and when "body" or "id" is missing,
     * because getString throws for those. The other fields use optString, which falls back to "",
     * and optLong, which falls back to 0. Since id is always supplied here, build never generates
     * one for a loaded payload.
     */
    public static PushNotificationPayload createFromJSON(String jsonData)
    {
        if (TextUtils.isEmpty(jsonData))
        {
            return null;
        }

        try {
            JSONObject obj = new JSONObject(jsonData);

            return new Builder()
                    .setTitle(obj.optString("title"))
                    .setBody(obj.getString("body"))
                    .setSmallIcon(obj.optString("smallIcon"))
                    .setLargeIcon(obj.optString("largeIcon"))
                    .setImage(obj.optString("image"))
                    .setId(obj.getString("id"))
                    .setSentDate(obj.optLong("sentDate", 0))
                    .build();
        } catch (JSONException e) {
            ItvLog.d(TAG, "can't create push notification from json: " + jsonData);
            e.printStackTrace();
        }

        return null;
    }

    public static class Builder
    {
        /**
         * Every Builder shares this counter, and it goes up once per generated id, so two ids made
         * in the same millisecond still differ in their suffix.
         */
        private static int generateIdHelper = 0;

        private String title;
        private String body;
        private String smallIcon;
        private String largeIcon;
        private String image;
        private String id;
        private long sentDate;

        public Builder setId(String id)
        {
            this.id = id;

            return this;
        }

        public Builder setTitle(String title)
        {
            this.title = title;

            return this;
        }

        public Builder setBody(String body)
        {
            this.body = body;

            return this;
        }

        public Builder setSmallIcon(String smallIcon)
        {
            this.smallIcon = smallIcon;

            return this;
        }

        public Builder setLargeIcon(String largeIcon)
        {
            this.largeIcon = largeIcon;

            return this;
        }

        public Builder setImage(String image)
        {
            this.image = image;

            return this;
        }

        public Builder setSentDate(long sentDate) {
            this.sentDate = sentDate;

            return this;
        }

        public PushNotificationPayload build()
        {
            PushNotificationPayload payload = new PushNotificationPayload(title, body, smallIcon, largeIcon, image);
            if (id != null)
            {
                payload.setId(id);
            }
            else // generate id for notification when none is provided
            {
                payload.setId(generateId());
            }

            payload.setSentDate(sentDate);

            return payload;
        }

        private String generateId()
        {
            // The prefix is sentDate, or the current time when sentDate is 0, followed by the
            // counter padded to at least three digits. For example, sentDate 1700000000000 with
            // counter 7 gives "1700000000000_007". A counter of 1234 gives "_1234" and is not
            // truncated.
            return "" + ((sentDate == 0) ? System.currentTimeMillis() : sentDate) + "_" + String.format("%03d", generateIdHelper++);
        }
    }
}

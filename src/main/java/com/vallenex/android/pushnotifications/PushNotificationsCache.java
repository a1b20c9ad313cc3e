/*
 * Stores each notification in a pn-cache folder under the app cache directory. Each one has a JSON
 * payload file plus optional downloaded small icon, large icon and image files, all named
 * prefix.id. The single shared instance needs init before any other call. If the folder can't be
 * created, init swaps in NullCache, whose methods do nothing or return empty results. save checks
 * the id's path, downloads URL images and then writes the JSON, removing all of that id's files if
 * the write fails. loadAll and loadLatestNotification parse every payload file back and order the
 * results by id.
 */
package com.vallenex.android.pushnotifications;

import static com.vallenex.android.pushnotifications.PushNotificationPayload.IMAGE_CACHED_FILE;
import static com.vallenex.android.pushnotifications.PushNotificationPayload.LARGE_ICON_CACHED_FILE;
import static com.vallenex.android.pushnotifications.PushNotificationPayload.PAYLOAD_CACHED_FILE;
import static com.vallenex.android.pushnotifications.PushNotificationPayload.SMALL_ICON_CACHED_FILE;

import android.content.Context;

import com.vallenex.android.utils.IOUtils;
import com.vallenex.android.utils.ItvLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class PushNotificationsCache
{
    private static final String TAG = "DebugPushNotifications";

    /**
     * This field is not final, because init replaces it with NullCache on failure. A reference
     * taken before init keeps pointing at the original object.
     */
    private static PushNotificationsCache instance = new PushNotificationsCache();

    private File cacheDir;
    private boolean isInitialized;

    private PushNotificationsCache() { }

    public static PushNotificationsCache getInstance()
    {
        return instance;
    }

    /**
     * Only the first call does any work. isInitialized is set to true even when the folder could
     * not be created; it is set on this original object, which getInstance no longer returns.
     */
    public void init(Context context)
    {
        if (!isInitialized)
        {
            cacheDir = new File(context.getCacheDir(), "pn-cache");

            if (!cacheDir.exists())
            {
                try {
                    // mkdirs signals failure by returning false, and a SecurityException is
                    // swallowed here. The exists check that follows catches both cases.
                    cacheDir.mkdirs();
                } catch (SecurityException e) {
                }

                if (!cacheDir.exists())
                {
                    ItvLog.w(TAG, "Error creating PushNotificationsCache working folder: " + cacheDir);
                    instance = new NullCache();
                }
            }

            isInitialized = true;
        }
    }

    /**
     * Get all notifications
     *
     * @return all notifications
     */
    public Collection<PushNotificationPayload> loadAll()
    {
        assertInitialized();

        // Entries are keyed by id in reverse string order. A duplicate id keeps only the file read
        // last, and iteration starts at the greatest id. For example, "1700000000001_000" comes
        // before "1700000000000_005".
        Map<String, PushNotificationPayload> notifications = new TreeMap<>(Collections.<String>reverseOrder());

        // Only names beginning with "pn-payload." pass the filter, so icon and image files in the
        // same folder are skipped.
        File[] payloadFiles = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(PAYLOAD_CACHED_FILE + ".");
            }
        });

        // listFiles returns null when the folder is missing or unreadable, which leaves the result
        // empty.
        if(payloadFiles != null)
        {
            for (File file : payloadFiles)
            {
                PushNotificationPayload notification = load(file);
                // A file that fails to parse is dropped instead of failing the whole load.
                if (notification != null)
                {
                    notifications.put(notification.getId(), notification);
                }
            }
        }

        // This is the map's values view, already sorted.
        return notifications.values();
    }

    /**
     * Reads and parses every payload file, then returns the first entry in loadAll order (the one
     * with the greatest id), or null when none load.
     */
    public PushNotificationPayload loadLatestNotification()
    {
        assertInitialized();
        PushNotificationPayload latestNotification = null;

        Collection<PushNotificationPayload> notifications = loadAll();
        if(notifications.size() > 0)
        {
            Iterator<PushNotificationPayload> iterator = notifications.iterator();
            latestNotification = iterator.next();

            if (latestNotification == null)
            {
                ItvLog.d(TAG, "error loading latest notification");
            }
        }
        return latestNotification;
    }

    /**
     * Returns the file only when the id maps inside the cache folder and the file exists; a null
     * id or a missing file gives null. The large icon and image getters below follow the same
     * steps.
     */
    public File getSmallIconCache(String notificationId)
    {
        assertInitialized();

        if (notificationId != null)
        {
            File file = cacheFile(SMALL_ICON_CACHED_FILE, notificationId);
            if (file != null && file.exists())
            {
                return file;
            }
        }

        return null;
    }

    public File getLargeIconCache(String notificationId)
    {
        assertInitialized();

        if (notificationId != null)
        {
            File file = cacheFile(LARGE_ICON_CACHED_FILE, notificationId);
            if (file != null && file.exists())
            {
                return file;
            }
        }

        return null;
    }

    public File getImageCache(String notificationId)
    {
        assertInitialized();

        if (notificationId != null)
        {
            File file = cacheFile(IMAGE_CACHED_FILE, notificationId);
            if (file != null && file.exists())
            {
                return file;
            }
        }

        return null;
    }

    /**
     * Each is-cached check only asks whether the matching getter found a file, so it also requires
     * init.
     */
    public boolean isSmallIconCached(String notificationId)
    {
        return getSmallIconCache(notificationId) != null;
    }

    public boolean isLargeIconCached(String notificationId)
    {
        return getLargeIconCache(notificationId) != null;
    }

    public boolean isImageCached(String notificationId)
    {
        return getImageCache(notificationId) != null;
    }


    /**
     * Deletes all four possible files for the id. The delete result is not checked, so files that
     * don't exist are passed over.
     */
    public void remove(String notificationId)
    {
        assertInitialized();

        ItvLog.d(TAG, "remove notification with id: " + notificationId);
        if (notificationId != null)
        {
            String[] prefixes = { SMALL_ICON_CACHED_FILE, LARGE_ICON_CACHED_FILE, IMAGE_CACHED_FILE, PAYLOAD_CACHED_FILE };
            for (String prefix : prefixes)
            {
                File file = cacheFile(prefix, notificationId);
                if (file != null)
                {
                    file.delete();
                }
            }
        }
    }

    /**
     * Keeps ids from leaving the folder: the file's canonical path must start with the folder's
     * canonical path plus a separator. An id of "../x" resolves next to pn-cache and yields null,
     * as does any IOException while resolving paths.
     */
    private File cacheFile(String prefix, String notificationId)
    {
        File file = new File(cacheDir, prefix + "." + notificationId);
        try {
            String basePath = cacheDir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath))
            {
                return file;
            }
        } catch (IOException e) {
        }

        ItvLog.w(TAG, "invalid notification id: " + notificationId);
        return null;
    }

    /**
     * Downloads only fields that look like URLs, are not yet cached and have a target name that
     * passes cacheFile. Each file is written as prefix.id in the cache folder, which is the name
     * the getters look up.
     */
    private void downloadAndCacheImages(PushNotificationPayload payload)
    {
        if(payload == null)
        {
            return;
        }

        String id = payload.getId();
        if (id == null)
        {
            return;
        }

        if (PushNotificationPayload.isUrlResource(payload.smallIcon) && !isSmallIconCached(payload.getId())
                && cacheFile(SMALL_ICON_CACHED_FILE, id) != null)
        {
            IOUtils.downloadUrl(payload.smallIcon, cacheDir, SMALL_ICON_CACHED_FILE + "." + id);
        }

        if (PushNotificationPayload.isUrlResource(payload.largeIcon) && !isLargeIconCached(payload.getId())
                && cacheFile(LARGE_ICON_CACHED_FILE, id) != null)
        {
            IOUtils.downloadUrl(payload.largeIcon, cacheDir, LARGE_ICON_CACHED_FILE + "." + id);
        }

        if (PushNotificationPayload.isUrlResource(payload.image) && !isImageCached(payload.getId())
                && cacheFile(IMAGE_CACHED_FILE, id) != null)
        {
            IOUtils.downloadUrl(payload.image, cacheDir, IMAGE_CACHED_FILE + "." + id);
        }
    }

    /**
     * Returns true only when the JSON file was written.
     */
    public boolean save(PushNotificationPayload payload)
    {
        assertInitialized();

        if (payload != null)
        {
            String id = payload.getId();
            ItvLog.d(TAG, "save notification with: " + id + " on thread: " + Thread.currentThread());
            if (id != null)
            {
                // This check runs before any download, so a bad id causes no files to be written.
                File fileToSave = cacheFile(PAYLOAD_CACHED_FILE, id);
                if (fileToSave == null)
                {
                    return false;
                }

                // Images are fetched before the payload is written, so their download has already
                // been attempted by the time loadAll can see the payload file.
                downloadAndCacheImages(payload);

                JSONObject payloadObj = payload.serializeToJSON();
                if (IOUtils.saveJSONtoFile(payloadObj, fileToSave))
                {
                    ItvLog.d(TAG, "notification saved to: " + fileToSave.getAbsolutePath());
                    return true;
                }
                else
                {
                    ItvLog.e(TAG, "can't save notification to: " + fileToSave.getAbsolutePath());
                    // Removes the payload and any images just downloaded, so a failed save leaves
                    // no files for this id.
                    remove(id);
                }
            }
            else
            {
                ItvLog.w(TAG, "can't save notification with id: " + id + " | folder: " + cacheDir);
            }
        }

        return false;
    }

    /**
     * A null id or one that resolves outside the folder gives null without reading anything.
     */
    public PushNotificationPayload load(String notificationId)
    {
        assertInitialized();

        if (notificationId != null)
        {
            File file = cacheFile(PAYLOAD_CACHED_FILE, notificationId);
            if (file != null)
            {
                return load(file);
            }
        }

        return null;
    }

    /**
     * Reads the file's text using its parent folder and name. Missing, empty or malformed content
     * becomes null through createFromJSON and is logged.
     */
    public PushNotificationPayload load(File file)
    {
        assertInitialized();

        PushNotificationPayload payload = PushNotificationPayload.createFromJSON(
                IOUtils.loadTextFile(file.getParentFile(), file.getName())
        );

        if (payload == null)
        {
            ItvLog.e(TAG, "couldn't load notification from: " + file);
        }

        return payload;
    }

    /**
     * Throws an unchecked exception. NullCache never reaches this check because it overrides every
     * public instance method.
     */
    private void assertInitialized()
    {
        if (!isInitialized)
        {
            throw new RuntimeException("Trying to use the PushNotificationsCache before it has been initialized.");
        }
    }

    /**
     * This replacement instance is used when the cache folder can't be created. Its methods do
     * nothing or return false, null or an empty list, and none of them checks initialization.
     */
    private static class NullCache extends PushNotificationsCache
    {
        @Override
        public void init(Context context) { }

        @Override
        public void remove(String notificationId) { }

        @Override
        public boolean save(PushNotificationPayload payload)
        {
            return false;
        }

        @Override
        public Collection<PushNotificationPayload> loadAll()
        {
            return Collections.emptyList();
        }

        @Override
        public PushNotificationPayload loadLatestNotification()
        {
            return null;
        }

        @Override
        public File getSmallIconCache(String notificationId)
        {
            return null;
        }

        @Override
        public File getLargeIconCache(String notificationId)
        {
            return null;
        }

        @Override
        public File getImageCache(String notificationId)
        {
            return null;
        }

        @Override
        public boolean isSmallIconCached(String notificationId)
        {
            return false;
        }

        @Override
        public boolean isLargeIconCached(String notificationId)
        {
            return false;
        }

        @Override
        public boolean isImageCached(String notificationId)
        {
            return false;
        }

        @Override
        public PushNotificationPayload load(String notificationId)
        {
            return null;
        }

        @Override
        public PushNotificationPayload load(File file)
        {
            return null;
        }
    }
}

/*
 * Static helpers that read download settings from the session's user preferences and measure
 * storage on the device. The preferred downloads root is the stored location, or the app's
 * external downloads directory when that location is empty. The free-space, total-space and
 * used-space queries all resolve that root first and report 0 when it is null or missing. The
 * network checks compare the preferred network setting with the active connection type reported by
 * SharedUtils. Nothing is cached, so each call reads the current preferences and file system.
 */
package com.vallenex.android.offline;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserPreferences;
import com.vallenex.android.utils.SharedUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloadSettingsUtil {

    public static String getPreferredStorageTitle(String path) {
        return ItvSession.getInstance().getUserPreferences().getPreferredStorageTitle(path);
    }

    public static long getPreferredBitrate() {
        // The preference is held as a string, so Long.parseLong throws NumberFormatException when
        // the stored value is not a decimal long.
        return Long.parseLong(ItvSession.getInstance().getUserPreferences().getDownloadPreferredBitrate());
    }

    public static List<File> getExternalStorageDirs(Context context) {
        // The platform returns one entry per storage volume, and an entry is null when that volume
        // is unavailable. Those entries are dropped, so the list may be empty but never holds
        // null.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DOWNLOADS);
        List<File> list = new ArrayList<>();
        if (dirs != null) {
            for (File f : dirs) {
                if (f != null) {
                    list.add(f);
                }
            }
        }

        return list;
    }

    public static File getPreferredDownloadsRootDir(Context context) {
        String preferred = ItvSession.getInstance().getUserPreferences().getDownloadPreferredLocation();
        // A null or empty stored location falls back to the app's external downloads directory.
        // That call can itself return null when storage is unavailable, which is why the callers
        // below check for null.
        if (!TextUtils.isEmpty(preferred)) {
            return new File(preferred);

        } else {
            return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
    }

    public static long getFreeSpaceBytes(File dir) {
        long space = dir.getFreeSpace();
        // File.getFreeSpace also reports 0 when the path does not name a partition, so a 0 result
        // is read again through StatFs before it is accepted.
        if (space == 0) {
            StatFs statFs = new StatFs(dir.getPath());
            space = statFs.getAvailableBytes();
        }
        return space;
    }

    public static long getTotalSpaceBytes(File dir) {
        long space = dir.getTotalSpace();
        if (space == 0) {
            StatFs statFs = new StatFs(dir.getPath());
            space = statFs.getTotalBytes();
        }
        return space;
    }

    public static long getPreferredStorageFreeSpace(Context context) {
        long freeSpace = 0;
        File rootDir = getPreferredDownloadsRootDir(context);
        // A null or missing root reports 0 free bytes instead of querying a path that does not
        // exist.
        if (rootDir != null && rootDir.exists()) {
            freeSpace = getFreeSpaceBytes(rootDir);
        }

        return freeSpace;
    }

    public static long getPreferredStorageTotalSpace(Context context) {
        long totalSpace = 0;
        File rootDir = getPreferredDownloadsRootDir(context);
        if (rootDir != null && rootDir.exists()) {
            totalSpace = getTotalSpaceBytes(rootDir);
        }

        return totalSpace;
    }


    /**
     * Walks the tree breadth-first with a work list instead of recursion. A plain file returns its
     * own length. For a directory, the length of every child entry is added, directories included,
     * and child directories are queued. A null or missing file gives 0, and unreadable or empty
     * directories add nothing. Example: files of 100 and 200 bytes plus a subdirectory holding 50
     * bytes give 350 plus the length reported for the subdirectory entry.
     */
    public static long getFileSize(File file) {
        long size = 0;

        if (file != null && file.exists()) {
            if (!file.isDirectory()) {
                return file.length();
            }

            List<File> dirs = new LinkedList<>();
            dirs.add(file);

            while (!dirs.isEmpty()) {
                File dir = dirs.remove(0);
                if (!dir.exists()) {
                    continue;
                }

                File[] listFiles = dir.listFiles();
                if (listFiles == null || listFiles.length == 0) {
                    continue;
                }

                for (File child : listFiles) {
                    size += child.length();

                    if (child.isDirectory()) {
                        dirs.add(child);
                    }
                }
            }
        }

        return size;
    }

    public static long getPreferredStorageDownloadSpace(Context context) {
        long downloadsSpace = 0;
        File rootDir = getPreferredDownloadsRootDir(context);
        // Only the current customer's subdirectory under the root is measured, so session data is
        // needed for the customer id; without it the result is 0.
        if (rootDir != null && rootDir.exists() && ItvSession.getInstance().getSessionData() != null) {
            String customerId = ItvSession.getInstance().getSessionData().getCustomerId();
            File customerDir = new File(rootDir, customerId);
            downloadsSpace = getFileSize(customerDir);
        }

        return downloadsSpace;
    }

    /**
     * Connection type 0 passes only when the preference is WIFI_AND_CELLULAR. Type 1 passes when
     * the preference is ONLY_WIFI or WIFI_AND_CELLULAR. Any other type or preference value gives
     * false.
     */
    public static boolean networkMeetsPreferences(Context context) {
        UserPreferences prefs = ItvSession.getInstance().getUserPreferences();
        boolean onlyWifi = prefs.getDownloadPreferredNetwork().equals(UserPreferences.NetworkPreferenceType.ONLY_WIFI.getValue());
        boolean throughCellular = prefs.getDownloadPreferredNetwork().equals(UserPreferences.NetworkPreferenceType.WIFI_AND_CELLULAR.getValue());

        int connTypeActive = SharedUtils.getActiveInternetConnectionType(context);
        switch (connTypeActive) {
            case 0:
                return throughCellular;

            case 1:
                return (onlyWifi || throughCellular);
        }

        return false;
    }

    /**
     * Warns on connection type 0 whenever the preference is not WIFI_AND_CELLULAR, which is
     * exactly the type-0 case that networkMeetsPreferences rejects.
     */
    public static boolean shouldShowCellularNetworkDownloadWarning(Context context) {
        UserPreferences prefs = ItvSession.getInstance().getUserPreferences();

        boolean onCellular = SharedUtils.getActiveInternetConnectionType(context) == 0;
        boolean throughCellular = prefs.getDownloadPreferredNetwork().equals(UserPreferences.NetworkPreferenceType.WIFI_AND_CELLULAR.getValue());
        return onCellular && !throughCellular;
    }
}

package com.telvinex.OSMPPlayerImpl.OSMPMultiViews;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers for multi-view playback: unique ids, time formatting, and package paths.
 */
public class VOOSMPMultiViewsUtils {
    private static final String TAG = "VOOSMPMultiViewsUtils";
    public static final long TIME_UNSET = -9223372036854775807L;
    /**
     * Grows with every id handed out and is never cleared. It is not synchronized, so generateVid
     * assumes single-threaded callers.
     */
    private static Set<Integer> previousInts = new HashSet<>();

    /**
     * generate a vid for multiviews mode
     *
     * @return a random vid not returned before
     */
    public static int generateVid() {
        double temp = Math.random();
        int vid;
        while (true) {
            vid = (int) (temp * Integer.MAX_VALUE);
            if (!previousInts.contains(vid)) {
                break;
            } else {
                temp = Math.random();
            }
        }
        previousInts.add(vid);
        return vid;
    }

    /**
     * Return a string message, shown the position.
     *
     * @param builder    a StringBuilder using for formatter
     * @param formatter  a formatter writing into the builder
     * @param timeMs     a long number of time millisecond
     * @return a string shown format, maybe [-]h:mm:ss or [-]mm:ss
     */
    public static String getStringForTime(StringBuilder builder, Formatter formatter, long timeMs) {
        if (timeMs == TIME_UNSET) {
            timeMs = 0;
        }
        String prefix = timeMs < 0 ? "-" : "";
        timeMs = Math.abs(timeMs);
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // The formatter writes into builder, so it is cleared first. Otherwise earlier results
        // would be prefixed to this one.
        builder.setLength(0); // Empty the builder
        return hours > 0
                ? formatter.format("%s%d:%02d:%02d", prefix, hours, minutes, seconds).toString()
                : formatter.format("%s%02d:%02d", prefix, minutes, seconds).toString();
    }

    /**
     * get user file path
     *
     * @param context the application context
     * @return the data directory of the package
     */
    public static String getUserPath(Context context) {
        String pkgName = context.getPackageName();
        String userPath = "/data/data/" + pkgName;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            userPath = pi.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return userPath;
    }

    /**
     * get native lib path: the data directory's lib folder, else ApplicationInfo.nativeLibraryDir,
     * or the path inside the (split) apk when native libs are not extracted.
     *
     * @param context the application context
     * @return the native lib path, ending with "/"
     */
    public static String getUserNativeLibPath(Context context) {
        String pkgName = context.getPackageName();
        String userNativeLibPath = "/data/data/" + pkgName + "/lib/";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            userNativeLibPath = pi.applicationInfo.dataDir + "/lib";
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Cannot find the default directory assigned to the package.");
        }

        // Fall back to nativeLibraryDir when the lib directory is missing or unreadable.
        File libDirFile = new File(userNativeLibPath);
        // listFiles() returns null when the path is not a readable directory. Either condition
        // switches to nativeLibraryDir.
        if (!libDirFile.exists() || libDirFile.listFiles() == null) {
            try {
                userNativeLibPath = context.getPackageManager().getPackageInfo(pkgName, 0).applicationInfo.nativeLibraryDir;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Cannot find the native JNI libraries.");
            }
        }
        if (!isExtractNativeLibs(context)) {
            String userPath = getSplitUserPath(context);
            if (userPath != null) {
                userNativeLibPath = userPath;
            } else {
                ApplicationInfo info = context.getApplicationInfo();
                if (info != null) {
                    userNativeLibPath = info.sourceDir;
                }
            }
            userNativeLibPath += "!/lib/" + getCPU_ABI();
        }
        userNativeLibPath = userNativeLibPath + "/";
        Log.i(TAG, "getUserNativeLibPath: " + userNativeLibPath);
        return userNativeLibPath;
    }

    /**
     * check whether native libraries are extracted from the apk
     *
     * @param context the application context
     * @return true if the extract-native-libs flag is set or context is null
     */
    public static boolean isExtractNativeLibs(Context context) {
        if (context != null) {
            int flag = context.getApplicationInfo().flags;
            return (flag & ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) != 0;
        }
        Log.e(TAG, "context is null");
        return true;
    }

    /**
     * find the split apk whose path contains the current CPU ABI
     *
     * @param context the application context
     * @return the split apk path, or null if none matches
     */
    private static String getSplitUserPath(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return null;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // The array is null when the app has no split apks.
        if (info.splitSourceDirs == null) {
            Log.i(TAG, "info.splitSourceDirs is null");
            return null;
        }
        String abi = getCPU_ABI();
        abi = abi.replace("-", "_");
        for (String s : info.splitSourceDirs) {
            if (s.contains(abi)) {
                return s;
            }
        }
        return null;
    }

    /**
     * get the preferred CPU ABI name
     *
     * @return the first entry of Build.SUPPORTED_ABIS
     */
    private static String getCPU_ABI() {
        String cpu_abi = Build.SUPPORTED_ABIS[0];
        return cpu_abi;
    }

    public static byte[] readAsset(Context context, String name) {
        try {
            InputStream stream = context.getAssets().open(name);
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[16 * 1024];
                while (true) {
                    int n = stream.read(buffer, 0, buffer.length);
                    if (n == -1) {
                        break;
                    } else {
                        output.write(buffer, 0, n);
                    }
                }
                byte[] result = output.toByteArray();
                output.flush();
                output.close();
                return result;
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not load asset: " + name);
        }
    }

    public static void copyFile(Context context, String prefix, String filename) {
        try {
            InputStream in = context.getAssets().open(prefix);
            File file = new File(getUserPath(context) + "/" + filename);
            file.createNewFile();
            FileOutputStream fout = new FileOutputStream(file);
            byte[] bytes = new byte[4096];
            int c;
            while ((c = in.read(bytes)) != -1) {
                fout.write(bytes, 0, c);
            }
            fout.flush();
            fout.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Resolves the app's data and native library directories and reads or copies bundled assets for
 * the player setup. getUserNativeLibPath relies on isExtractNativeLibs, getSplitUserPath and
 * getCPU_ABI. When native libraries stay packed inside an APK, it returns an "apk!/lib/<abi>/"
 * path rather than a real directory. readAsset returns an asset's bytes, while copyFile writes an
 * asset into the directory that getUserPath returns.
 */
package com.telvinex.OSMPPlayerImpl.OSMPSyncLocal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalSyncFileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Starts from the conventional "/data/data/<package>" path and replaces it with the package
     * manager's dataDir. If the package lookup fails, the stack trace is printed and the fallback
     * is returned.
     */
    public static String getUserPath(Context context) {
        String dataDir = "/data/data/" + context.getPackageName();
        try {
            dataDir = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).
                    applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return dataDir;
    }

    public static String getUserNativeLibPath(Context context) {
        String userNativePath = "/data/data/" + context.getPackageName() + "/lib/";
        try {
            userNativePath = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).
                    applicationInfo.dataDir + "/lib";
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Cannot find the default directory assigned to the package.");
        }
        // Falls back to nativeLibraryDir when "<dataDir>/lib" does not exist or cannot be listed,
        // because listFiles returns null for a non-directory or on an I/O error.
        File userNatives = new File(userNativePath);
        if (!userNatives.exists() ||
                userNatives.listFiles() == null) {
            try {
                userNativePath = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).
                        applicationInfo.nativeLibraryDir;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Cannot find the native JNI libraries.");
            }
        }

        // When libraries are not extracted, the earlier directory choice is discarded. The path
        // becomes the matching split APK or, failing that, the base APK, followed by
        // "!/lib/<abi>". For example, with base APK /x/base.apk, no splits and ABI arm64-v8a, the
        // result is "/x/base.apk!/lib/arm64-v8a/".
        if (!isExtractNativeLibs(context)) {
            // so lib will not be extracted, need to append something
            String userNativeSplitAPK = getSplitUserPath(context);
            if (userNativeSplitAPK != null) {
                userNativePath = userNativeSplitAPK;
            } else {
                // fail to get apk directory, just use the apk installed directory
                ApplicationInfo info = context.getApplicationInfo();

                if (info != null) {
                    userNativePath = info.sourceDir;
                }
            }

            userNativePath += "!/lib/" + getCPU_ABI();
        }
        // Every branch ends with a trailing slash, so callers can append a file name directly.
        userNativePath += "/";
        Log.i(TAG, "getUserNativeLibPath: " + userNativePath);
        return userNativePath;
    }

    /**
     * Reads FLAG_EXTRACT_NATIVE_LIBS from the application info. A null context is logged and
     * treated as extracting, which keeps getUserNativeLibPath on its directory branch.
     */
    public static boolean isExtractNativeLibs(Context context) {
        if (context != null) {
            ApplicationInfo info = context.getApplicationInfo();
            if ((info.flags & ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) != 0) {
                return true;
            } else {
                return false;
            }
        }
        Log.e(TAG, "context is null");
        return true;
    }

    private static String getSplitUserPath(Context context) {
        if (null == context) {
            Log.e(TAG, "context is null");
            return null;
        }

        ApplicationInfo info = context.getApplicationInfo();
        if (info.splitSourceDirs == null) {
            Log.i(TAG, "info.splitSourceDirs is null");
            return null;
        }
        // The ABI is compared with its hyphens replaced by underscores, so "arm64-v8a" is searched
        // for as "arm64_v8a". The first split path containing it is returned, and null means no
        // split matched.
        String abi_str = getCPU_ABI().replace("-","_");
        for (String str : info.splitSourceDirs) {
            if (str.contains(abi_str)) {
                return str;
            }
        }
        return null;
    }

    private static String getCPU_ABI() {
        // Uses the device's most preferred ABI, the first entry of SUPPORTED_ABIS.
        return Build.SUPPORTED_ABIS[0];
    }

    /**
     * Reads the whole asset into memory in 16 KB chunks. Any failure, including a missing asset,
     * is rethrown as an unchecked RuntimeException that carries only the asset name.
     */
    public static byte[] readAsset(Context context, String strFile) {
        try {
            InputStream in = context.getAssets().open(strFile);
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buf = new byte[16384];
                int byteRead;
                while ((byteRead = in.read(buf, 0, buf.length)) != -1)
                    bo.write(buf, 0, byteRead);

                byte[] b = bo.toByteArray();
                bo.flush();
                bo.close();

                return b;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not load asset: " + strFile);
        }
    }

    /**
     * Copies an asset to getUserPath()/strDest, replacing any earlier content because
     * FileOutputStream truncates the file. IOExceptions are only printed, so the caller is not
     * told whether the copy succeeded.
     */
    public static void copyFile(Context context, String strAssetsFile, String strDest) {
        try {
            InputStream in = context.getAssets().open(strAssetsFile);
            File outfile = new File(getUserPath(context) + "/" + strDest);
            outfile.createNewFile();
            FileOutputStream out = new FileOutputStream(outfile);
            byte[] buffer = new byte[4096];
            int byteRead;
            while ((byteRead = in.read(buffer)) != -1){
                out.write(buffer, 0, byteRead);
            }
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

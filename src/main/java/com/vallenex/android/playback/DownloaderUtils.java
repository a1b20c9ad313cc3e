package com.vallenex.android.playback;

import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetProperty;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for CDownloader: track property lookup, language values, and the download folders.
 */
public class DownloaderUtils {

	/**
	 * The value stored under the key, as text; an empty string when the key is absent, so callers
	 * can use the result without a null check.
	 */
	public static String getPropertyValue(VOOSMPAssetProperty property, String key) {
		// The first matching key wins; a null value counts like an absent key and gives "".
		for (int i = 0; i < property.getPropertyCount(); i++) {
			if (key.equals(property.getKey(i))) {
				Object value = property.getValue(i);
				return value != null ? value.toString() : "";
			}
		}
		return "";
	}

	/**
	 * Keeps the language code of a track's language value, e.g. "en-main-stereo" gives "en", so it
	 * can be matched against the preferred languages.
	 */
	public static String filerLanguageValue(String language) {
		// A value without a hyphen comes back whole, trimmed; an empty or leading-hyphen value
		// gives "".
		return language.trim().split("-")[0].trim();
	}

	public static int[] convertIntegers(List<Integer> integers) {
		int[] result = new int[integers.size()];
		for (int i = 0; i < result.length; i++) {
			// A null element throws NullPointerException when unboxed.
			result[i] = integers.get(i);
		}
		return result;
	}

	/**
	 * Whether the path names a manifest the downloader stores (HLS or DASH).
	 */
	public static boolean isSupportedMedia(String path) {
		// Locale.US keeps case folding the same whatever the device language.
		String lowerCasePath = path.toLowerCase(Locale.US);
		return lowerCasePath.endsWith(".m3u8") || lowerCasePath.endsWith(".mpd");
	}

	/**
	 * Deletes everything inside the directory; the directory itself stays.
	 */
	public static void clearDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				// A directory is emptied before its own delete, which fails on a non-empty
				// directory; failed deletes are ignored.
				if (file.isDirectory()) {
					clearDirectory(file);
				}
				file.delete();
			}
		}
	}

	public static void checkAndCreateDirs(String path) {
		File directory = new File(path);
		if (!directory.isDirectory()) {
			directory.mkdirs();
		}
	}
}

package com.vallenex.android.playback;

import android.text.TextUtils;

import androidx.core.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContentDownloaderUtils {
	/**
	 * Iterate through preferredLanguages and check if we have that value in the available list
	 * @param availableList pairs of index and language
	 * @param preferredLanguages preferred language codes, in order
	 * @return returns pair of index, language. null if it wasn't possible to find any preferred language
	 */
	public static Pair<Integer/*index*/, String/*language*/> findPreferredLanguageOption(List<Pair<Integer, String>> availableList, String[] preferredLanguages) {
		if (preferredLanguages != null) {
			try {
				// Preferred languages are tried in order; the first one with any available match
				// wins, so order sets priority.
				for (String preferredLanguageIter : preferredLanguages) {
					if (preferredLanguageIter == null) {
						continue;
					}
					Locale locale = new Locale(preferredLanguageIter);
					for (int i = 0; i < availableList.size(); i++) {
						String availableLanguage = availableList.get(i).second;
						if (availableLanguage != null) {
							// Languages match by display name, so codes naming the same language
							// (e.g. "en" and "eng") are treated as equal.
							if (locale.getDisplayLanguage().equals(
									new Locale(availableLanguage).getDisplayLanguage())) {
								return availableList.get(i);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns every available entry matching any preferred language, grouped by preference order,
	 * without duplicates; empty if none.
	 */
	public static List<Pair<Integer, String>> findPreferredLanguageOptions(List<Pair<Integer, String>> availableList, String[] preferredLanguages) {
		List<Pair<Integer, String>> results = new ArrayList<>();
		if (preferredLanguages != null) {
			try {
				for (String preferredLanguageIter : preferredLanguages) {
					if (preferredLanguageIter == null) {
						continue;
					}
					Locale locale = new Locale(preferredLanguageIter);
					for (int i = 0; i < availableList.size(); i++) {
						String availableLanguage = availableList.get(i).second;
						if (availableLanguage != null) {
							if (locale.getDisplayLanguage().equals(
									new Locale(availableLanguage).getDisplayLanguage())) {
								Pair<Integer, String> found = availableList.get(i);
								// One entry can match several preferred codes that share a display
								// language; this keeps it once.
								if (!results.contains(found))
									results.add(found);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return results;
	}

	/**
	 * Calculate downloaded size
	 * @param localFilePath the local path of the downloaded file
	 * @return downloaded content size
	 */
	public static long getDownloadedSize(String localFilePath) {
		long size = 0;
		if (!TextUtils.isEmpty(localFilePath)) {
			// Measures the whole parent directory of the file, not just the file, so sibling
			// segments count too.
			File dirParent = new File(localFilePath).getParentFile();
			if (dirParent != null) {
				size = dirSize(dirParent);
			}
		}
		return size;
	}

	private static long dirSize(File dir) {
		long size = 0;
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Recurses into subdirectories; listFiles() returns null for unreadable dirs,
					// which then count as zero.
					size += files[i].isDirectory() ? dirSize(files[i])
							: files[i].length();
				}
			}
		}
		return size;
	}
}

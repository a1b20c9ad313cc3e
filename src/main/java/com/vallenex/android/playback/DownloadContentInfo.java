package com.vallenex.android.playback;

import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayableResource;

public interface DownloadContentInfo {

	/**
	 * @return The unique ID of the item to be downloaded.
	 */
	String getDownloadId();

	/**
	 * @return The title of the item to be downloaded.
	 */
	String getDownloadTitle();

	/**
	 * @return The PlayableResource to be downloaded.
	 */
	PlayableResource getDownloadPlayableResource();

	/**
	 * @return Get the bitrate or similar that the application preferred for downloading.
	 */
	long getDownloadPreferredBitrate();

	/**
	 * @return Location for downloaded file used by the player.
	 */

	String getDownloadSavePathPlayer();
	/**
	 * @return The content ID of the given item if it is a VOD asset, null otherwise.
	 */
	static String getDownloadIfFor(CommonInfo instance) {
		// Only VOD assets yield an ID; any other item type gives null.
		return instance instanceof ItvVodAssetObject ? instance.getContentId() : null;
	}

	/**
	 * @return Returns the list or null.
	 */
	String[] getDownloadPreferredAudioLanguages();

	/**
	 * @return Returns the list or null.
	 */
	String[] getDownloadPreferredSubtitleLanguages();

	/**
	 * Whether the downloaded content is encrypted.
	 */
	boolean isEncrypted();

	/**
	 * @return The resource url of the download.
	 */
	String getResourceUrlsForLog();

	/**
	 * @return The downloaded file path if exist or null otherwise.
	 */
	String getDownloadedFilePath();
}

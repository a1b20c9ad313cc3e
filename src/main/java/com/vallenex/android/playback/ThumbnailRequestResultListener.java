/*
 * Callbacks for thumbnail requests: each arriving slot of image bytes, and completion.
 */
package com.vallenex.android.playback;

interface ThumbnailRequestResultListener {
	void onThumbnailRequestResultFinished(boolean isCompleted, long duration);
	void onThumbnailRequestResultUpdated(int startFrame, byte[] thumbnailData);
}

/*
 * Holds the seek thumbnail settings as static state. The show-thumbnails preference is read when
 * the class loads and again on each updateValues call. The secondary-player flag, the minimum
 * memory and the maximum duration are read from app resources once. hasEnoughMemory compares that
 * minimum with the system memory.
 */
package com.vallenex.android.playback;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.R;
import com.vallenex.android.utils.SharedUtils;

public class ConfigSeekForwardRewind {
	private static int USE_THUMBS = PreferenceSetting.SEEK_FFW_REWIND_SHOW_THUMBS.getValueAsInt(ItvFusionApp.getInstance());
	private static final boolean USE_SECONDARY_PLAYER_THUMBS = ItvFusionApp.getInstance().getResources()
			.getBoolean(R.bool.use_secondary_thumbnails);
	private static int minimumThumbnailMemory = ItvFusionApp.getInstance().getResources()
			.getInteger(R.integer.min_ram_to_use_thumbnails);
	private static int maximumThumbnailDuration = ItvFusionApp.getInstance().getResources()
			.getInteger(R.integer.max_program_duration_to_use_thumbnails);

	public static void updateValues() {
		USE_THUMBS = PreferenceSetting.SEEK_FFW_REWIND_SHOW_THUMBS.getValueAsInt(ItvFusionApp.getInstance());
	}

	public static boolean useThumbnails() {
		return USE_THUMBS != 0;
	}

	public static boolean useSecondaryPlayerThumbnails() {
		return USE_SECONDARY_PLAYER_THUMBS;
	}

	public static boolean hasEnoughMemory() {
		// A minimum of 0 turns the check off, so every device passes. Otherwise system memory must
		// be at least the minimum, so a minimum of 1024 against 1024 passes.
		return (minimumThumbnailMemory == 0 || SharedUtils.getSystemMemory() >= minimumThumbnailMemory);
	}

	public static int getMinimumThumbnailMemory() {
		return minimumThumbnailMemory;
	}

	public static long getMaximumDurationOnLowMemory() {
		return maximumThumbnailDuration;
	}
}

/*
 * Classifies catalog items. Each constant carries a browseClass for list rows, while
 * getDefaultClass and getDefaultDataManager pick the full detail class and the session-wide
 * manager that loads it. valueOfOpt turns names into constants and falls back to GENERIC. The
 * boolean predicates group constants for callers, and the groups overlap: SEASON is both live TV
 * and a TV object, and SERIES is both recorded content and a TV object.
 */
package com.vallenex.android.constants;

import android.text.TextUtils;

import com.vallenex.android.AbsDataManager;
import com.vallenex.android.ItvCategoryObject;
import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvRating;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.tv.ItvChannelObject;
import com.vallenex.android.backoffice.tv.ItvProgramObject;
import com.vallenex.android.backoffice.tv.ItvSeriesObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.tv.ItvTvEpisodeItemObject;
import com.vallenex.android.backoffice.tv.ItvTvEpisodeObject;
import com.vallenex.android.backoffice.tv.ItvTvMovieDetailsObject;
import com.vallenex.android.backoffice.tv.ItvTvMovieObject;
import com.vallenex.android.backoffice.tv.ItvTvSeasonItemObject;
import com.vallenex.android.backoffice.tv.ItvTvSeasonObject;
import com.vallenex.android.backoffice.tv.ItvTvShowItemObject;
import com.vallenex.android.backoffice.tv.ItvTvShowObject;
import com.vallenex.android.backoffice.vod.ItvTrailerObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodBundleObject;
import com.vallenex.android.backoffice.vod.ItvVodSeasonObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.remotescheduler.ScheduleBrowse;
import com.vallenex.android.remotescheduler.SeasonRecording;
import com.vallenex.android.remotescheduler.SeasonRecordingDetails;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.remotescheduler.SingleRecordingDetails;
import com.vallenex.android.utils.ItvLog;

public enum ItvObjectType
{
	USER_ACCOUNT(ItvCommonObject.class),
	GENERIC(ItvCommonObject.class),
	VOD(ItvCategoryObject.class),
	LIVE_TV(ItvCommonObject.class),
	LIVE_CHANNEL(ItvCommonObject.class),
	RECORDING(ItvCommonObject.class),
	TV_SCHEDULE(ItvProgramObject.class),
	SEASON(ItvTvSeasonItemObject.class),
	EPISODE(ItvTvEpisodeItemObject.class),
	MOVIE(ItvTvMovieObject.class),
	SHOW(ItvTvShowItemObject.class),
	TV_CHANNEL(ItvChannelObject.class),
	ASSET(ItvVodAssetObject.class),
	CATEGORY(ItvCategoryObject.class),
	BUNDLE(ItvCommonObject.class),
	TRAILER(ItvCommonObject.class),
	DVR(ItvCommonObject.class),
	FAVORITES(ItvCommonObject.class),
	RECOMMENDATION(ItvCategoryObject.class),
	VOD_SERIES(ItvVodSeriesObject.class),
	VOD_SEASON(ItvVodSeasonObject.class),
	APP_LIBRARY_ITEM(ItvCommonObject.class),
	SERIES_SCHEDULE(ScheduleBrowse.class),
	SINGLE_SCHEDULE(ScheduleBrowse.class),
	SEASON_RECORDING(SeasonRecording.class),
	SINGLE_RECORDING(SingleRecording.class),
	SERIES(ItvCommonObject.class),
	STRIPE_HEADER(ItvCommonObject.class),
	MOVIE_RATING(ItvRating.class),
	TV_RATING(ItvRating.class);

	/**
	 * Class for the item's browse row, which can differ from its detail class: MOVIE browses as
	 * ItvTvMovieObject but getDefaultClass gives ItvTvMovieDetailsObject, and SEASON_RECORDING
	 * browses as SeasonRecording but details as SeasonRecordingDetails.
	 */
	public final Class<?> browseClass;

	private ItvObjectType() {
		this(ItvCommonObject.class);
	}

	private ItvObjectType(Class<?> browseClass) {
		this.browseClass = browseClass;
	}

	private static final String TAG = ItvObjectType.class.getSimpleName();

	public static ItvObjectType valueOfOpt(String value)
	{
		try {
			// Null or empty input skips valueOf, which would throw NullPointerException on null.
			// Matching is exact and case-sensitive, so "asset" is logged and yields GENERIC, while
			// "ASSET" yields ASSET.
			if (!TextUtils.isEmpty(value))
				return ItvObjectType.valueOf(value);
		} catch (IllegalArgumentException e) {
			// The failure is only logged at debug level, and the caller still gets GENERIC.
			ItvLog.d(TAG, e.toString());
		}

		return GENERIC;
	}

	/**
	 * Returns null for types with no detail class, such as GENERIC, VOD, LIVE_TV, RECOMMENDATION
	 * or TV_RATING, so callers must handle null.
	 */
	public Class<?> getDefaultClass() {
		switch (this) {
			case ASSET:
				return ItvVodAssetObject.class;
			case BUNDLE:
				return ItvVodBundleObject.class;
			case TRAILER:
				return ItvTrailerObject.class;
			case CATEGORY:
				return ItvCategoryObject.class;
			case VOD_SERIES:
				return ItvVodSeriesObject.class;
			case VOD_SEASON:
				return ItvVodSeasonObject.class;
			case EPISODE:
				return ItvTvEpisodeObject.class;
			case MOVIE:
				return ItvTvMovieDetailsObject.class;
			case SEASON:
				return ItvTvSeasonObject.class;
			case SHOW:
				return ItvTvShowObject.class;
			case TV_CHANNEL:
				return ItvChannelObject.class;
			case TV_SCHEDULE:
				return ItvTvAssetObject.class;
			// Both schedule types use ScheduleBrowse for browsing and for details alike.
			case SERIES_SCHEDULE:
				return ScheduleBrowse.class;
			case SINGLE_SCHEDULE:
				return ScheduleBrowse.class;
			case SEASON_RECORDING:
				return SeasonRecordingDetails.class;
			case SINGLE_RECORDING:
				return SingleRecordingDetails.class;
			case SERIES:
				return ItvSeriesObject.class;
			default:
				return null;
		}
	}

	/**
	 * The switch covers exactly the 17 types for which getDefaultClass is non-null, so the two
	 * methods must be changed together. For example, VOD types share the VOD categories manager,
	 * and all four recording types share getRecordings_v3.
	 */
	public AbsDataManager getDefaultDataManager() throws InstantiationException {
		ItvSession session = ItvSession.getInstance();
		AbsDataManager manager = null;
		switch (this) {
			case ASSET:
			case BUNDLE:
			case TRAILER:
			case CATEGORY:
			case VOD_SERIES:
			case VOD_SEASON:
				manager = session.getVodCategoriesManager();
				break;
			case EPISODE:
			case MOVIE:
			case SEASON:
			case SHOW:
				// TV episodes, movies, seasons and shows are loaded through the search manager,
				// not the EPG.
				manager = session.getSearchManager();
				break;
			case TV_CHANNEL:
			case TV_SCHEDULE:
				manager = session.getEpg();
				break;
			case SERIES_SCHEDULE:
			case SINGLE_SCHEDULE:
			case SEASON_RECORDING:
			case SINGLE_RECORDING:
				manager = session.getRecordings_v3();
				break;
			case SERIES:
				manager = session.getAnyManager();
				break;
			default:
		}
		// Throws both for types without a case and when the session getter returns null, so
		// callers never receive a null manager and must catch the checked exception.
		if (manager == null) {
			throw new InstantiationException("Manager not instantiated for type " + this);
		}
		return manager;
	}

	/**
	 * Do the objects of this type use the imageTags field to hold the Image tag?
	 *
	 * @return True if the imageTags field should be used, false otherwise.
	 */
	public boolean useImageTags() {
		// Only the three VOD detail types ASSET, VOD_SERIES and VOD_SEASON answer true; BUNDLE and
		// TRAILER do not.
		switch (this) {
			case ASSET:
			case VOD_SERIES:
			case VOD_SEASON:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Is this an identifier of one of the recorded content types?
	 *
	 * @return True for All the types of recorded content, otherwise false
	 */
	public boolean isRecordedContent() {
		// SERIES counts as recorded content alongside the four schedule and recording types, even
		// though its detail class is ItvSeriesObject.
		switch (this) {
			case SERIES_SCHEDULE:
			case SINGLE_SCHEDULE:
			case SEASON_RECORDING:
			case SINGLE_RECORDING:
			case SERIES:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Is this an identifier of one of the live TV content types?
	 *
	 * @return True if it's one of the LiveTV types, false otherwise
	 */
	public boolean isLiveTvContent() {
		// SHOW and TV_CHANNEL are not included here. EPISODE and MOVIE are included, although
		// isTVObject returns false for them.
		switch (this) {
			case TV_SCHEDULE:
			case EPISODE:
			case MOVIE:
			case SEASON:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Is this one of the TV related item types?
	 *
	 * @return True for the TV related types, false otherwise
	 */
	public boolean isTVObject() {
		// Spans live TV and recordings: LIVE_TV, TV_SCHEDULE, SEASON and TV_CHANNEL plus all five
		// isRecordedContent types, but not EPISODE, MOVIE or SHOW.
		switch (this) {
			case LIVE_TV:
			case TV_SCHEDULE:
			case SEASON:
			case TV_CHANNEL:
			case SERIES_SCHEDULE:
			case SINGLE_SCHEDULE:
			case SEASON_RECORDING:
			case SINGLE_RECORDING:
			case SERIES:
				return true;
			default:
				return false;
		}
	}
}

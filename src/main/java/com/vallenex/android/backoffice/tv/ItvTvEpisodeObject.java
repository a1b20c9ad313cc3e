/*
 * Parses a full episode on top of the item fields: description, rating, episode title, duration,
 * production year, favourite flag, a season block, credits, genre and a list of typed sources.
 * Each source's content becomes an ItvSourcedProgramObject array, stored under its Source enum
 * constant. After parsing, setCommonSourcesFields stamps every sourced program with its source
 * type, the title, the episode title and the images. Parcelling appends these fields after the
 * superclass's, and the Parcel constructor reads them back in the same order.
 */
package com.vallenex.android.backoffice.tv;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvList;
import com.vallenex.android.backoffice.CreditsFactory;
import com.vallenex.android.backoffice.GenreFactory;
import com.vallenex.android.interfaces.CreditsUnit;
import com.vallenex.android.interfaces.EpisodicUnit;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.MultipleAvailableSources;
import com.vallenex.android.interfaces.MultipleSourcesUnit;
import com.vallenex.android.interfaces.NumberedItemUnit;
import com.vallenex.android.interfaces.TvEpisode;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.interfaces.VideoDetailsUnit;
import com.vallenex.android.interfaces.impl.CreditsImpl;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.interfaces.impl.NumberedItemImpl;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.DetailedInfoProvider;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItvTvEpisodeObject extends ItvTvEpisodeItemObject implements TvEpisode, VideoDetails, Parcelable {
	private static final String TAG = ItvTvEpisodeObject.class.getName();

	/**
	 * Keyed by source type; a type absent from the JSON has no entry, and the key set iterates in
	 * enum declaration order.
	 */
	private final EnumMap<MultipleAvailableSources.Source, ItvSourcedProgramObject[]> mSources;
	private String mEpisodeTitle;
	private final String mSeasonUri;
	private final String mDescription;
	private final String mRating;
	private final String mSeriesTitle;
	private final int mDuration;
	private final String mProductionYear;
	private final boolean isFavorite;
	private final int mSeasonNumber;
	private final NumberedItemUnit _numberedSeason;
	private String mSeasonEpisodeNumber;
	private final CreditsUnit mCredits;
	private final GenreUnit mGenre;

	public ItvTvEpisodeObject(final ItvJSONParser<?> parser, final JSONObject object) {
		super(parser, object);
		mSources = new EnumMap<>(MultipleAvailableSources.Source.class);

		mDescription = parser.getString(object,
				"description");
		mRating = parser.getString(object,
				"parentalLevel",
				"rating");
		// Keeps the episode's own JSON title apart from the title given to setTitle below, which
		// is the series title from the season block.
		mEpisodeTitle = parser.getString(object, "title");
		mDuration = parser.getInt(object, "duration");
		mProductionYear = parser.getString(object,
				"productionYear");
		isFavorite = parser.getBoolean(object, new String[]{"isFavorite"});

		// Without a season block the season URI is null, the series title is empty and the season
		// number is -1.
		final JSONObject jsonSeason = object.optJSONObject("season");
		if (jsonSeason != null) {
			mSeasonUri = parser.getString(jsonSeason, "uri");
			mSeriesTitle = parser.getString(jsonSeason, "title");
			mSeasonNumber = parser.getInt(jsonSeason, "number");
		} else {
			mSeasonUri = null;
			mSeriesTitle = "";
			mSeasonNumber = -1;
		}

		// Wraps the season number, -1 when the season block is missing, so getSeasonEpisodeString
		// can format it the same way as the episode number.
		_numberedSeason = new NumberedItemImpl(mSeasonNumber);

		setTitle(mSeriesTitle);

		mCredits = CreditsFactory.newUnit(parser, object);
		mGenre = GenreFactory.newUnit(parser, object);

		final JSONArray jsonSources = parser.getJSONArray(object,
				"sources",
				"source");

		final int sourceCount = jsonSources.length();
		for (int i = 0; i < sourceCount; i++) {
			final JSONObject jsonSource = jsonSources.optJSONObject(i);
			if (jsonSource != null) {
				// A missing "type" yields null rather than an empty string, so such entries are
				// logged and skipped.
				final String sourceName = jsonSource.optString("type", null);
				if (sourceName != null) {
					try {
						// valueOf matches constant names exactly, so a type differing only in case
						// from a constant throws IllegalArgumentException; that entry is logged
						// and skipped while later entries still parse.
						final MultipleAvailableSources.Source sourceType = MultipleAvailableSources.Source.valueOf(sourceName);
						final JSONArray jsonContent = parser.getJSONArray(jsonSource, "content");
						final ItvSourcedProgramObject[] programs = (ItvSourcedProgramObject[]) new ItvList()
								.parseFromJSONArray(jsonContent, ItvSourcedProgramObject.class)
								.toCastArray(ItvSourcedProgramObject.class);
						// If two entries share a type, the later array replaces the earlier one.
						mSources.put(sourceType, programs);
					} catch (IllegalArgumentException e) {
						ItvLog.w(TAG, "unknown source type " + sourceName);
					}
				} else {
					ItvLog.w(TAG, "missing source type");
				}
			}
		}

		// Must run after setTitle and after all sources are parsed, because it copies getTitle and
		// the images into every program.
		setCommonSourcesFields();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Superclass fields come first, then the source count, then for each source its enum
		// ordinal followed by its program array.
		super.writeToParcel(dest, flags);

		final Set<MultipleAvailableSources.Source> sources = mSources.keySet();
		dest.writeInt(sources.size());
		for (final MultipleAvailableSources.Source source : sources) {
			final ItvSourcedProgramObject[] sourcedPrograms = mSources.get(source);
			// The ordinal is turned back into a constant with values()[ordinal], so the writer and
			// the reader must declare the Source constants in the same order.
			dest.writeInt(source.ordinal());
			dest.writeTypedArray(sourcedPrograms, 0);
		}

		dest.writeString(mEpisodeTitle);
		dest.writeString(mSeasonUri);
		dest.writeString(mDescription);
		dest.writeString(mRating);
		dest.writeString(mSeriesTitle);
		dest.writeInt(mDuration);
		dest.writeString(mProductionYear);
		// The single boolean travels as a one-element array; the reader preallocates a length-1
		// array to receive it.
		dest.writeBooleanArray(new boolean[] {isFavorite});
		dest.writeInt(mSeasonNumber);
		dest.writeParcelable(_numberedSeason, flags);
		dest.writeString(mSeasonEpisodeNumber);
		dest.writeParcelable(mCredits, flags);
		dest.writeParcelable(mGenre, flags);
	}

	/**
	 * Mirrors writeToParcel field for field. setCommonSourcesFields is not called, so restored
	 * programs keep whatever values they carried in the Parcel.
	 */
	protected ItvTvEpisodeObject(final Parcel in) {
		super(in);
		mSources = new EnumMap<>(MultipleAvailableSources.Source.class);
		final int numberOfSources = in.readInt();
		for (int i=0; i<numberOfSources; i++) {
			final MultipleAvailableSources.Source source = MultipleAvailableSources.Source.values()[in.readInt()];
			final ItvSourcedProgramObject[] sourcedPrograms = in.createTypedArray(ItvSourcedProgramObject.CREATOR);
			mSources.put(source, sourcedPrograms);
		}
		mEpisodeTitle = in.readString();
		mSeasonUri = in.readString();
		mDescription = in.readString();
		mRating = in.readString();
		mSeriesTitle = in.readString();
		mDuration = in.readInt();
		mProductionYear = in.readString();
		boolean[] favoriteValue = new boolean[1];
		in.readBooleanArray(favoriteValue);
		isFavorite = favoriteValue[0];
		mSeasonNumber = in.readInt();
		_numberedSeason = in.readParcelable(NumberedItemImpl.class.getClassLoader());
		mSeasonEpisodeNumber = in.readString();
		mCredits = in.readParcelable(CreditsImpl.class.getClassLoader());
		mGenre = in.readParcelable(GenreImpl.class.getClassLoader());
	}

	/**
	 * Visits every Source constant and skips those with no parsed programs.
	 */
	private void setCommonSourcesFields() {
		for (MultipleAvailableSources.Source source : MultipleAvailableSources.Source.values()) {
			final ItvSourcedProgramObject[] sourcedPrograms = mSources.get(source);
			if (sourcedPrograms != null) {
				for (ItvSourcedProgramObject sourcedProgram : sourcedPrograms) {
					sourcedProgram.setSource(source);
					sourcedProgram.setTitle(getTitle());
					sourcedProgram.setEpisodeTitle(mEpisodeTitle);
					sourcedProgram.setImages(getImages());
				}
			}
		}

	}


	@Override
	public void setCommonSourcesFields(String episodeTitle,
			List<ItvCommonObject.Image> images) {

	}

	/**
	 * A null or empty argument falls back to getAvailableSources. Programs are concatenated in
	 * argument order, and types without an entry add nothing; for example, {A, B} with only B
	 * parsed returns B's programs, and a type listed twice repeats its programs.
	 */
	@Override
	public ItvSourcedProgramObject[] getSources(MultipleAvailableSources.Source... types) {
		if (types == null || types.length == 0) {
			types = getAvailableSources();
		}
		final ItvList<ItvSourcedProgramObject> sources = new ItvList<>();
		for (MultipleAvailableSources.Source type : types) {
			final ItvSourcedProgramObject[] sourcedPrograms = mSources.get(type);
			if (sourcedPrograms != null) {
				sources.addAll(Arrays.asList(sourcedPrograms));
			}
		}

		return sources.toCastArray(ItvSourcedProgramObject.class);

	}

	@Override
	public String getSeasonUri() {
		return this.mSeasonUri;
	}

	@Override
	public int getDuration() {
		return this.mDuration;
	}

	@Override
	public String getRating() {
		return mRating;
	}

	@Override
	public String getYear() {
		return this.mProductionYear;
	}

	@Override
	public CreditsUnit getCreditsUnit() {
		return null;
	}

	@Override
	public EpisodicUnit getEpisodicUnit() {
		return null;
	}

	@Override
	public MultipleSourcesUnit getMultipleSourcesUnit() {
		return null;
	}

	@Override
	public String getTrailer() {
		return null;
	}

	@Override
	public boolean isCC() {
		return false;
	}

	@Override
	public boolean isFavorite() {
		return this.isFavorite;
	}

	@Override
	public boolean isHD() {
		return false;
	}

	@Override
	public String getDescription() {
		return this.mDescription;
	}

	@Override
	public String getEpisodeTitle() {
		return this.mEpisodeTitle;
	}

	@Override
	public void setEpisodeTitle(String title) {
		this.mEpisodeTitle = title;
	}

	/**
	 * Formats the season and episode numbers through DetailedInfoProvider on the first call and
	 * caches the string. Later calls return that string whatever context they pass, and the cached
	 * value is also parcelled.
	 */
	@Override
	public String getSeasonEpisodeString(Context context) {
		if (mSeasonEpisodeNumber == null) {
			mSeasonEpisodeNumber = DetailedInfoProvider.getSeasonEpisodeString(context, _numberedSeason.getNumber(), getNumber());
		}
		return mSeasonEpisodeNumber;
	}

	/**
	 * The episode number is the item number held by the inherited numbered-item unit.
	 */
	@Override
	public int getEpisodeNumber() {
		return super.getNumber();
	}

	@Override
	public int getSeasonNumber() {
		return this.mSeasonNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean hasTrailer() {
		return false;
	}

	@Override
	public VideoDetailsUnit getVideoDetailsUnit() {
		return null;
	}

	@Override
	public void setCreditsUnit(CreditsUnit unit) {
	}

	@Override
	public void setEpisodicUnit(EpisodicUnit unit) {
	}

	@Override
	public void setGenreUnit(GenreUnit unit) {
	}

	@Override
	public void setMultipleSourcesUnit(MultipleSourcesUnit unit) {
	}

	@Override
	public void setVideoDetailsUnit(VideoDetailsUnit unit) {
	}

	@Override
	public GenreUnit getGenreUnit() {
		return mGenre;
	}

	/**
	 * Lets Android rebuild an ItvTvEpisodeObject from a Parcel, reading superclass fields before
	 * this class's own.
	 */
	public static final Creator<ItvTvEpisodeObject> CREATOR = new Creator<ItvTvEpisodeObject>() {
		@Override
		public ItvTvEpisodeObject createFromParcel(final Parcel in) {
			return new ItvTvEpisodeObject(in);
		}

		@Override
		public ItvTvEpisodeObject[] newArray(final int size) {
			return new ItvTvEpisodeObject[size];
		}
	};

}

/*
 * Represents a trailer that is parsed from backend JSON and exposed as CommonInfo, Playable and
 * VideoDetails. The JSON constructor builds the parental, common info, playable and video details
 * units from the shared RESP_MAPPER, and builds credits and genre through their factories. The
 * interface methods delegate to these six units, and each setter swaps in a new Impl built from
 * the given unit. Parcelable support writes the units and reads them back in one fixed order.
 * Trailers report fixed answers for bookmarks and trailers.
 */
package com.vallenex.android.backoffice.vod;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.BaseResponseDataMapper;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvObject;
import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.backoffice.CreditsFactory;
import com.vallenex.android.backoffice.GenreFactory;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.CreditsUnit;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.interfaces.VideoDetailsUnit;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.CreditsImpl;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.interfaces.impl.PlayableResourceImpl;
import com.vallenex.android.interfaces.impl.VideoDetailsImpl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ItvTrailerObject extends ItvObject
		implements CommonInfo, Playable, VideoDetails, Parcelable {

	/**
	 * Maps each unit field name to the JSON name or names it is read from. technically_playable is
	 * read from the same "protocol" value as the resource protocol, and the transformation turns
	 * it into a Boolean through Protocol.isTechnicallyPlayable.
	 */
	private static final ResponseDataMapper RESP_MAPPER = new BaseResponseDataMapper() {
		@Override
		public void initResponseMap(HashMap<String, String[]> map) {
			map.put("ParentalyRestricted.rating_data", new String[]{"parentalLevel"});
			map.put("ParentalyRestricted.type", new String[]{"contentType"});
			map.put("CommonInfoUnit.uri", new String[]{"uri"});
			map.put("CommonInfoUnit.thumbnail", new String[]{"thumbnail"});
			map.put("CommonInfoUnit.images", new String[]{"images", "image"});
			map.put("CommonInfoUnit.title", new String[]{"title"});
			map.put("CommonInfoUnit.content_id", new String[]{"contentId"});

			map.put("CommonInfoUnit.reduced_description", new String[]{"reducedDescription"});
			map.put("CommonInfoUnit.description", new String[]{"description"});

			map.put("CommonInfoUnit.children", new String[]{"children"});
			map.put("PlayableUnit.multiple_playback_resources", new String[]{"playbackResources", "resource"});
			map.put("PlayableResource.resource_protocol", new String[] {"protocol"});
			map.put("CommonInfoUnit.technically_playable", new String[]{"protocol"});
			map.put("PlayableUnit.analytics_object_id", new String[]{"contentId"});
			map.put("PlayableUnit.trickplay_allowed", new String[]{"trickPlay"});
			map.put("PlayableUnit.multiple_playback_resources", new String[]{"playbackResources", "resource"});
			map.put("PlayableUnit.denied_platforms", new String[] {"playback_blocking_rule"});
			map.put("PlayableUnit.legacy_id", new String[]{"legacyId"});
			map.put("PlayableResource.playback_url", new String[] {"resource", "vsFile"});
			map.put("PlayableResource.resource_encryption", new String[]{"encryption"});
			map.put("PlayableResource.resource_protocol", new String[] {"protocol"});
			map.put("PlayableResource.resource_playback_url", new String[]{"url"});

			setTransformation("CommonInfoUnit.technically_playable", new ResponseDataMapper.ValueTransformation<String, Boolean>("", false) {
				@Override
				public Boolean transform(String value) {
					return PlayableResource.Protocol.isTechnicallyPlayable(value);
				}
			});
		}
	};

	/**
	 * The interface methods delegate to these units, which are filled by the JSON or Parcel
	 * constructor or replaced through the setters.
	 */
	private ParentallyRestrictedUnit mParental;
	private CommonInfoUnit mCommonInfo;
	private PlayableUnit mPlayable;
	private VideoDetailsUnit mDetails;
	private CreditsUnit mCredits;
	private GenreUnit mGenre;

	/**
	 * Only the parental unit is created here, tagged with the trailer type; the other units stay
	 * null until a setter assigns them.
	 */
	public ItvTrailerObject() {
		super();
		mParental = new ParentallyRestrictedImpl(ItvObjectType.TRAILER);
	}

	/**
	 * All four mapper-based units read from the same JSON object with the same mapping.
	 */
	public ItvTrailerObject(ItvJSONParser<?> parser, JSONObject json) {
		super(parser, json);

		mParental = new ParentallyRestrictedImpl(RESP_MAPPER, parser, json);
		mCommonInfo = new CommonInfoImpl(RESP_MAPPER, parser, json);
		mPlayable = new PlayableImpl(RESP_MAPPER, parser, json);
		mDetails = new VideoDetailsImpl(RESP_MAPPER, parser, json);

		mCredits = CreditsFactory.newUnit(parser, json);
		mGenre = GenreFactory.newUnit(parser, json);

		// replace each playback resource with a new copy of it
		if (!RESP_MAPPER.has(parser, json, "PlayableUnit.multiple_playback_resources")) {
			// This block runs only when the mapper finds no multiple_playback_resources in the
			// JSON. The snapshot is taken before clear() so the old entries can still be read
			// after the list is emptied. Each copy keeps the protocol, URL, analytics sub-id,
			// encryption, padding and PCA flag, and passes Boolean.FALSE as its first argument.
			ArrayList<PlayableResource> playableResources = new ArrayList<>(getMultiplePlayableResources());

			getMultiplePlayableResources().clear();
			for (PlayableResource resource : playableResources) {
				getMultiplePlayableResources().add(new PlayableResourceImpl(Boolean.FALSE,
						resource.getPlayableProtocol(), resource.getPlaybackUrl(),
						resource.getAnalyticsSubObjectId(), resource.getEncryptionType(),
						resource.getPadin(), resource.getPadout(), resource.isPCA()));
			}
		}
	}

	/**
	 * Restores the six units in exactly the order writeToParcel writes them, each read with the
	 * class loader of its Impl. Changing the order in only one of the two methods would give a
	 * unit to the wrong field.
	 */
	protected ItvTrailerObject(Parcel in) {
		super();
		mParental = in.readParcelable(ParentallyRestrictedImpl.class.getClassLoader());
		mCommonInfo = in.readParcelable(CommonInfoImpl.class.getClassLoader());
		mPlayable = in.readParcelable(PlayableImpl.class.getClassLoader());
		mDetails = in.readParcelable(VideoDetailsImpl.class.getClassLoader());
		mCredits = in.readParcelable(CreditsImpl.class.getClassLoader());
		mGenre = in.readParcelable(GenreImpl.class.getClassLoader());
	}

	/**
	 * The trailer's URI serves as its unique id.
	 */
	@Override
	protected String getUniqueId() {
		return getUri();
	}

	/**
	 * A trailer is never bookmarked and has no trailer of its own, so these three methods return
	 * fixed values.
	 */
	@Override
	public boolean isBookmarkSupported() {
		return false;
	}

	@Override
	public String getTrailer() {
		return null;
	}

	@Override
	public boolean hasTrailer() {
		return false;
	}

	@Override
	public VideoDetailsUnit getVideoDetailsUnit() {
		return mDetails;
	}

	/**
	 * Like every setter here, this stores a new Impl built from the given unit rather than the
	 * unit itself.
	 */
	@Override
	public void setVideoDetailsUnit(VideoDetailsUnit details) {
		mDetails = new VideoDetailsImpl(details);
	}

	@Override
	public CommonInfoUnit getCommonInfoUnit() {
		return mCommonInfo;
	}

	@Override
	public void setCommonInfo(CommonInfoUnit commonInfo) {
		mCommonInfo = new CommonInfoImpl(commonInfo);
	}

	@Override
	public ImageUsage getDefaultImageUsage() {
		return ImageUsage.DETAILS;
	}

	/**
	 * Returns an ItvPlayableObject built from this trailer, not an ItvTrailerObject.
	 */
	@Override
	public Playable clone() {
		return new ItvPlayableObject(this);
	}

	/**
	 * The result is true when isPlayableDirectly() is true; only otherwise does the playable unit
	 * decide.
	 */
	@Override
	public boolean isTechnicallyPlayable() {
		return isPlayableDirectly() || mPlayable.isTechnicallyPlayable();
	}


	@Override
	public CreditsUnit getCreditsUnit() {
		return mCredits;
	}

	@Override
	public void setCreditsUnit(CreditsUnit unit) {
		mCredits = new CreditsImpl(unit);
	}

	@Override
	public GenreUnit getGenreUnit() {
		return mGenre;
	}

	@Override
	public void setGenreUnit(GenreUnit unit) {
		mGenre = new GenreImpl(unit);
	}

	@Override
	public PlayableUnit getPlayableUnit() {
		return mPlayable;
	}

	@Override
	public void setPlayableUnit(PlayableUnit playable) {
		mPlayable = new PlayableImpl(playable);
	}

	@Override
	public ParentallyRestrictedUnit getParentallyRestrictedUnit() {
		return mParental;
	}

	@Override
	public void setParentallyRestrictedUnit(ParentallyRestrictedUnit parental) {
		mParental = new ParentallyRestrictedImpl(parental);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the six units are written, in the order the Parcel constructor reads them back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mParental, flags);
		dest.writeParcelable(mCommonInfo, flags);
		dest.writeParcelable(mPlayable, flags);
		dest.writeParcelable(mDetails, flags);
		dest.writeParcelable(mCredits, flags);
		dest.writeParcelable(mGenre, flags);
	}

	/**
	 * The duration is delegated to the video details unit.
	 */
	@Override
	public int getDuration() {
		return mDetails.getDuration();
	}

	/**
	 * Parcelable needs this to rebuild trailers through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<ItvTrailerObject> CREATOR = new Parcelable.Creator<ItvTrailerObject>() {
		@Override
		public ItvTrailerObject createFromParcel(Parcel source) {
			return new ItvTrailerObject(source);
		}

		@Override
		public ItvTrailerObject[] newArray(int size) {
			return new ItvTrailerObject[size];
		}
	};

}

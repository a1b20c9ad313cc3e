/*
 * Models one VOD item, a movie or an episode, by splitting its data into separate aspect units
 * (parental rating, common info, video details, purchase, playback, VOD asset, genre, credits,
 * episodic, provider) and implementing each interface by delegating to the matching unit.
 * Instances come from three constructors: one copies another asset's units, one parses a JSON
 * response through the shared RESP_MAPPER, and one restores from a Parcel written by writeToParcel
 * in the same field order. The JSON path and suspendInit also resolve appForRedirection, a
 * third-party app matched by provider id, which makes the asset count as playable. Episode
 * navigation depends on the season and series fields being assigned by callers after construction.
 */
package com.vallenex.android.backoffice.vod

import android.os.Parcel
import android.os.Parcelable

import com.vallenex.android.AppLibraryItem
import com.vallenex.android.BaseResponseDataMapper
import com.vallenex.android.ItvJSONParser
import com.vallenex.android.ItvObject
import com.vallenex.android.ItvPlayableObject
import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.CreditsFactory
import com.vallenex.android.backoffice.GenreFactory
import com.vallenex.android.constants.ImageUsage
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.CommonInfoUnit
import com.vallenex.android.interfaces.Credits
import com.vallenex.android.interfaces.CreditsUnit
import com.vallenex.android.interfaces.Episodic
import com.vallenex.android.interfaces.EpisodicUnit
import com.vallenex.android.interfaces.Genre
import com.vallenex.android.interfaces.GenreUnit
import com.vallenex.android.interfaces.ParentallyRestrictedUnit
import com.vallenex.android.interfaces.ParentalyRestricted
import com.vallenex.android.interfaces.Playable
import com.vallenex.android.interfaces.PlayableResource
import com.vallenex.android.interfaces.PlayableUnit
import com.vallenex.android.interfaces.Purchasable
import com.vallenex.android.interfaces.PurchasableUnit
import com.vallenex.android.interfaces.ResponseDataMapper
import com.vallenex.android.interfaces.TvnProvider
import com.vallenex.android.interfaces.TvnProviderUnit
import com.vallenex.android.interfaces.VideoDetails
import com.vallenex.android.interfaces.VideoDetailsUnit
import com.vallenex.android.interfaces.VodAsset
import com.vallenex.android.interfaces.VodAssetUnit
import com.vallenex.android.interfaces.impl.CommonInfoImpl
import com.vallenex.android.interfaces.impl.CreditsImpl
import com.vallenex.android.interfaces.impl.EpisodicImpl
import com.vallenex.android.interfaces.impl.GenreImpl
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl
import com.vallenex.android.interfaces.impl.PlayableImpl
import com.vallenex.android.interfaces.impl.PurchasableImpl
import com.vallenex.android.interfaces.impl.TvnProviderImpl
import com.vallenex.android.interfaces.impl.VideoDetailsImpl
import com.vallenex.android.interfaces.impl.VodAssetImpl
import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SyncAdapter

import java.util.Locale

import org.json.JSONObject

/**
 * Base class for VOD object concept (movie or episode).
 */
open class ItvVodAssetObject : ItvObject, ParentalyRestricted, CommonInfo, VideoDetails,
    Purchasable, Playable, VodAsset, Parcelable, Genre, Credits, Episodic, TvnProvider {
    /**
     * The seven lateinit units are assigned by every constructor; the parcel constructor's !!
     * reads make sure none of them is left unset or null.
     */
    private lateinit var mParental: ParentallyRestrictedUnit

    private lateinit var mCommonInfo: CommonInfoUnit
    private lateinit var mVideoDetails: VideoDetailsUnit
    private lateinit var mPurchasable: PurchasableUnit
    private lateinit var mPlayable: PlayableUnit
    private lateinit var mVodAsset: VodAssetUnit
    private lateinit var mGenre: GenreUnit
    /**
     * Credits, episodic and provider units may stay null: the copy constructor skips them when the
     * origin has none, and the parcel constructor accepts null for them.
     */
    private var mCredits: CreditsUnit? = null
    private var mEpisodic: EpisodicUnit? = null
    private var mTvnProvider: TvnProviderUnit? = null

    /**
     * No constructor here sets series or season, and neither is copied or parceled; without them,
     * adjacent-episode lookups fail and hasPrev/hasNextEpisode return false.
     */
    var series: ItvVodSeriesObject? = null
    var season: ItvVodSeasonObject? = null
    /**
     * Set asynchronously by the JSON constructor, by suspendInit, or copied or unparceled; only
     * this class can assign it, and a non-null value makes isTechnicallyPlayable true.
     */
    var appForRedirection: AppLibraryItem? = null
        private set

    /**
     * Wraps each of the origin's units in a fresh Impl built from it, passing null parser and JSON
     * to the base class; series and season are not carried over.
     */
    constructor(origin: ItvVodAssetObject) : super(null, null) {
        mParental = ParentallyRestrictedImpl(origin.parentallyRestrictedUnit)
        mCommonInfo = CommonInfoImpl(origin.commonInfoUnit)
        mVideoDetails = VideoDetailsImpl(origin.videoDetailsUnit)
        mPurchasable = PurchasableImpl(origin.purchasableUnit)
        mPlayable = PlayableImpl(origin.playableUnit)
        mVodAsset = VodAssetImpl(origin.vodAssetUnit)
        mGenre = GenreImpl(origin.genreUnit)
        if (origin.creditsUnit != null) {
            mCredits = CreditsImpl(origin.creditsUnit)
        }
        if (origin.episodicUnit != null) {
            mEpisodic = EpisodicImpl(origin.episodicUnit)
        }
        if (origin.tvnProviderUnit != null) {
            mTvnProvider = TvnProviderImpl(origin.tvnProviderUnit)
        }
        appForRedirection = origin.appForRedirection
    }

    /**
     * Each unit reads its own fields from the JSON through RESP_MAPPER, except genre and credits,
     * which come from their factories; the units must be assigned before the lookup below, which
     * reads tvnProviderId.
     */
    constructor(parser: ItvJSONParser<*>?, json: JSONObject?) : super(parser, json) {
        mParental = ParentallyRestrictedImpl(RESP_MAPPER, parser, json)
        mCommonInfo = CommonInfoImpl(RESP_MAPPER, parser, json)
        mVideoDetails = VideoDetailsImpl(RESP_MAPPER, parser, json)
        mPurchasable = PurchasableImpl(RESP_MAPPER, parser, json)
        mPlayable = PlayableImpl(RESP_MAPPER, parser, json)
        mVodAsset = VodAssetImpl(RESP_MAPPER, parser, json)
        mGenre = GenreFactory.newUnit(parser, json)
        mCredits = CreditsFactory.newUnit(parser, json)
        mEpisodic = EpisodicImpl(RESP_MAPPER, parser, json)
        mTvnProvider = TvnProviderImpl(RESP_MAPPER, parser, json)

        // Try to map the asset to a third party app used for playback redirection
        val sessionData = ItvSession.getInstance().sessionData
        // Missing session data, apps root or paging promise each leave appForRedirection null;
        // otherwise the match runs on the bus's cpu executor and lands later, so a freshly built
        // asset may briefly report no third-party app.
        if (sessionData != null) {
            val launcher = sessionData.getAppsVodRoot()
            if (launcher != null) {
                val promise = launcher.pagingPromise
                if (promise != null) {
                    promise.then(ItvSession.getInstance().bus.cpu,
                        Functions.F1 { items ->
                            AppLibraryItem.getAppForVodLaunch(items, tvnProviderId)
                        })
                        ?.subscribe(object : Promise.AbstractCallback<AppLibraryItem?>() {
                            // A failed lookup is only logged, leaving appForRedirection as it was.
                            override fun onError(cause: Exception) {
                                ItvLog.w(TAG, "Failed to get App for ${this@ItvVodAssetObject}")
                            }

                            override fun onArrival(value: AppLibraryItem?) {
                                appForRedirection = value
                            }
                        })
                }
            }
        }
    }

    /**
     * Does the same app lookup as the JSON constructor but suspends until the paging promise
     * delivers; with no session data it returns at once, and any exception on the way is printed
     * and swallowed, leaving appForRedirection unchanged.
     */
    public override suspend fun suspendInit() {
        val sessionData = ItvSession.getInstance().sessionData ?: return
        try {
            val launcher = sessionData.getAppsVodRoot()
            val promise = launcher.pagingPromise as Promise<MutableList<CommonInfo>?>
            val items = SyncAdapter.suspendValueForPromise(promise)
            appForRedirection = AppLibraryItem.getAppForVodLaunch(items, tvnProviderId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads units in exactly the order writeToParcel writes them, so the two lists must change
     * together; the first seven use !!, so a null there throws, while the last four may come back
     * null.
     */
    protected constructor(input: Parcel) : super() {
        mParental = input.readParcelable(
            ParentallyRestrictedImpl::class.java.getClassLoader()
        )!!
        mCommonInfo = input.readParcelable(CommonInfoImpl::class.java.getClassLoader())!!
        mVideoDetails = input.readParcelable(VideoDetailsImpl::class.java.getClassLoader())!!
        mPurchasable = input.readParcelable(PurchasableImpl::class.java.getClassLoader())!!
        mPlayable = input.readParcelable(PlayableImpl::class.java.getClassLoader())!!
        mVodAsset = input.readParcelable(VodAssetImpl::class.java.getClassLoader())!!
        mGenre = input.readParcelable(GenreImpl::class.java.getClassLoader())!!
        mCredits = input.readParcelable(CreditsImpl::class.java.getClassLoader())
        mEpisodic = input.readParcelable(EpisodicImpl::class.java.getClassLoader())
        mTvnProvider = input.readParcelable(TvnProviderImpl::class.java.getClassLoader())
        appForRedirection = input.readParcelable(AppLibraryItem::class.java.getClassLoader())
    }

    /**
     * These accessors hand out and store the unit instances themselves without copying, so changes
     * made through a returned unit show on this object.
     */
    public override fun getParentallyRestrictedUnit(): ParentallyRestrictedUnit {
        return mParental
    }

    public override fun setParentallyRestrictedUnit(unit: ParentallyRestrictedUnit) {
        mParental = unit
    }

    public override fun getCommonInfoUnit(): CommonInfoUnit {
        return mCommonInfo
    }

    public override fun setCommonInfo(unit: CommonInfoUnit) {
        mCommonInfo = unit
    }

    public override fun getVideoDetailsUnit(): VideoDetailsUnit {
        return mVideoDetails
    }

    public override fun setVideoDetailsUnit(unit: VideoDetailsUnit) {
        mVideoDetails = unit
    }

    public override fun getPurchasableUnit(): PurchasableUnit {
        return mPurchasable
    }

    public override fun setPurchasableUnit(unit: PurchasableUnit) {
        mPurchasable = unit
    }

    public override fun getPlayableUnit(): PlayableUnit {
        return mPlayable
    }

    public override fun setPlayableUnit(unit: PlayableUnit) {
        mPlayable = unit
    }

    public override fun getVodAssetUnit(): VodAssetUnit {
        return mVodAsset
    }

    public override fun setVodAssetUnit(unit: VodAssetUnit) {
        mVodAsset = unit
    }

    public override fun getGenreUnit(): GenreUnit {
        return mGenre
    }

    public override fun setGenreUnit(unit: GenreUnit) {
        mGenre = unit
    }

    public override fun getCreditsUnit(): CreditsUnit? {
        return mCredits
    }

    public override fun setCreditsUnit(unit: CreditsUnit?) {
        mCredits = unit
    }

    public override fun getEpisodicUnit(): EpisodicUnit? {
        return mEpisodic
    }

    public override fun setEpisodicUnit(unit: EpisodicUnit?) {
        mEpisodic = unit
    }

    public override fun getTvnProviderUnit(): TvnProviderUnit? {
        return mTvnProvider
    }

    public override fun setTvnProviderUnit(unit: TvnProviderUnit?) {
        mTvnProvider = unit
    }

    /**
     * Asset screens pick the DETAILS image variant by default.
     */
    public override fun getDefaultImageUsage(): ImageUsage {
            return ImageUsage.DETAILS
        }

    /*
     * In case we have linked app defined VOD is considered as playable (because we are able to redirect to third party app)
     */
    public override fun isTechnicallyPlayable(): Boolean {
            // A matched redirection app wins outright; otherwise a purchased asset uses the
            // playback unit's flag, and an unpurchased one uses the common-info flag, which the
            // mapper derives from the protocol field. Because appForRedirection arrives
            // asynchronously, the result can turn true after construction.
            return hasThirdPartyAppMatch() || (if (isPurchased) {
                mPlayable.isTechnicallyPlayable
            } else {
                mCommonInfo.isTechnicallyPlayable
            })
        }

    /**
     * Returns true if we have associated third-party app, which should be used for VOD playback on the current platform
     *
     * @return True if we should use third party app for VOD playback
     */
    public fun hasThirdPartyAppMatch(): Boolean {
        return appForRedirection != null
    }

    /**
     * Returns true if VOD asset has app protocol resource
     *
     * @return True if VOD asset has app protocol resource
     */
    public fun hasAppProtocolResource(): Boolean {
        // True when getPlayableResource finds a resource for the APP protocol with the argument 3.
        return getPlayableResource(
            PlayableResource.Protocol.APP,
            3
        ) != null
    }

    /**
     * The clone is an ItvPlayableObject wrapping this asset, not another ItvVodAssetObject.
     */
    public override fun clone(): Playable {
        return ItvPlayableObject(this)
    }

    /**
     * Duration comes from the video details unit, which the mapper fills from runtime.
     */
    public override fun getDuration(): Int {
        return mVideoDetails.duration
    }

    /**
     * The playable id comes from the playback unit, mapped from contentId.
     */
    public override fun getPlayableId(): String {
        return mPlayable.getPlayableId()
    }

    /**
     * The base class identifies this asset by its uri.
     */
    protected override val uniqueId: String
        get() = uri

    /**
     * Requires an episodic unit, since !! throws without one; a null or empty episode title falls
     * back to the common title.
     */
    public override fun getEpisodeTitle(): String {
        return if (mEpisodic!!.getEpisodeTitle().isNullOrEmpty()) title else mEpisodic!!.getEpisodeTitle()
    }

    /**
     * This method will try to load adjacent episode with requested offset
     *
     * @param offset offset of the requested episode
     *
     * @return Episode object, if it was found
     */
    fun getAdjacentEpisode(offset: Int): Promise<ItvVodAssetObject?> {
        // Fails through the returned promise, not by throwing, when there is no season or when
        // indexOf, which uses equals, does not find this asset in the season's episode list.
        val season = this.season ?: return Promise.forError(
            IllegalStateException("VOD asset does not have season!")
        )

        val currentIndex = season.getEpisodeList().indexOf(this)

        if (currentIndex == -1) {
            return Promise.forError(
                IllegalStateException("VOD not found in the season!")
            )
        }

        return getAdjacentEpisode(offset, currentIndex, season)
    }

    /**
     * Recursive worker: inside the season it answers at once, and past either end it loads the
     * next or previous season and retries there. Offset 0 yields this asset itself.
     */
    private fun getAdjacentEpisode(
        offset: Int, currentIndex: Int, currentSeason: ItvVodSeasonObject
    ): Promise<ItvVodAssetObject?> {
        val seasonEpisodes = currentSeason.getEpisodeList()

        val requestedIndex = currentIndex + offset
        // Example with 5 episodes and currentIndex 3: offset 1 gives requestedIndex 4, which is
        // returned directly; offset 2 gives 5, which moves on to the next season.
        if (0 <= requestedIndex && requestedIndex < seasonEpisodes.size) {
            return Promise.forValue(seasonEpisodes.get(requestedIndex))
        } else {
            val series = this.series ?: return Promise.forError(
                IllegalStateException("VOD asset does not have series!")
            )

            val seriesSeasons = series.seasonsList
            val seasonIndex = seriesSeasons.indexOf(currentSeason)

            if (seasonIndex == -1) {
                return Promise.forError(
                    IllegalStateException("VOD season not found in the series!")
                )
            }

            // The search moves only one season per step, forward for offsets of zero or more and
            // backward for negative ones; a longer offset hops again through the recursion.
            val requestedSeasonIndex =
                seasonIndex + (if (offset >= 0) 1 else -1)

            // Moving before the first or after the last season of the series ends with an
            // IndexOutOfBoundsException delivered through the promise.
            if (requestedSeasonIndex < 0 || requestedSeasonIndex >= seriesSeasons.size) {
                val message = String.format(
                    Locale.ROOT,
                    "Offset (%d) is out of range for (currentIndex: %d) (seasonIndex: %d)!",
                    offset,
                    currentIndex,
                    seasonIndex
                )

                return Promise.forError(IndexOutOfBoundsException(message))
            }

            val requestedSeason = seriesSeasons.get(requestedSeasonIndex)

            // With no edge manager the !! throws synchronously instead of failing the promise.
            val edgeManager = ItvSession.getInstance().getEdgeManager()!!

            // Season details are loaded from the server, and the recursion's promise is chained
            // onto the result; the cast expects a season object, and a further hop requires that
            // object to be found in seasonsList.
            return edgeManager.promiseGetInfo(requestedSeason)
                .alsoPromise { episode ->
                    val seasonInfo = episode as ItvVodSeasonObject
                    // Forward, from currentIndex 3 with offset 2 in a 5-episode season, newOffset
                    // is 0 and the search starts at index 0, giving the first episode. Backward,
                    // from index 0 with offset -1, newOffset is -1 and the search starts at the
                    // new season's size, say 4, giving index 3, its last episode.
                    val newOffset = if (offset >= 0) {
                        currentIndex + offset - seasonEpisodes.size
                    } else {
                        currentIndex + offset
                    }
                    getAdjacentEpisode(
                        newOffset,
                        if (offset >= 0) 0 else seasonInfo.getEpisodeList().size,
                        seasonInfo
                    )
                }
        }
    }

    /**
     * Checks only the lists already in memory, without loading: true unless this is the first
     * episode of the first season of a known series, or is missing from its season.
     */
    fun hasPrevEpisode(): Boolean {
        val season = this.season
        if (season != null) {
            val episodeList = season.getEpisodeList()
            val currentIndex = episodeList.indexOf(this)

            if (currentIndex > -1) {
                if (currentIndex > 0) {
                    return true
                } else {
                    return series != null && series!!.seasonsList.indexOf(season) > 0
                }
            }
        }
        return false
    }

    /**
     * The mirror of hasPrevEpisode: true when a later episode exists in this season, or when a
     * known series has a later season.
     */
    fun hasNextEpisode(): Boolean {
        val season = this.season
        if (season != null) {
            val episodeList = season.getEpisodeList()
            val currentIndex = episodeList.indexOf(this)

            if (currentIndex > -1) {
                if (currentIndex < episodeList.size - 1) {
                    return true
                } else {
                    if (series != null) {
                        val seriesSeasons = series!!.seasonsList
                        val seasonIndex = seriesSeasons.indexOf(season)
                        return seasonIndex < seriesSeasons.size - 1
                    }
                }
            } else {
                // Logged when the season is set but this asset is not in its episode list, for
                // example because equals does not match.
                ItvLog.d(TAG, "EPISODES: this is not in season episode list: " + this.title)
            }
        }
        return false
    }

    /**
     * Reads the episodic flag from the VOD asset unit rather than checking whether an episodic
     * unit exists.
     */
    public override fun isEpisodic(): Boolean {
        return vodAssetUnit.isEpisodic()
    }

    /**
     * No file descriptors are written, so the flag is 0.
     */
    public override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the parcel constructor; series and season are not written, so a
     * restored asset cannot navigate episodes until they are set again.
     */
    public override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(mParental, flags)
        dest.writeParcelable(mCommonInfo, flags)
        dest.writeParcelable(mVideoDetails, flags)
        dest.writeParcelable(mPurchasable, flags)
        dest.writeParcelable(mPlayable, flags)
        dest.writeParcelable(mVodAsset, flags)
        dest.writeParcelable(mGenre, flags)
        dest.writeParcelable(mCredits, flags)
        dest.writeParcelable(mEpisodic, flags)
        dest.writeParcelable(mTvnProvider, flags)
        dest.writeParcelable(appForRedirection, flags)
    }

    companion object {
        private const val TAG = "ItvVodAssetObject"
        /**
         * Shared by all instances and passed to every unit constructor: each key names a unit and
         * field, and each array lists response field names. Some response fields feed several
         * keys, such as contentId for the common, purchase and playback ids, and protocol for both
         * technically_playable and resource_protocol.
         */
        private val RESP_MAPPER: ResponseDataMapper = object : BaseResponseDataMapper() {
            override fun initResponseMap(responseMap: HashMap<String, Array<String>>) {
                responseMap.put(
                    "ParentalyRestricted.rating_data",
                    arrayOf("parentalLevel")
                )
                responseMap.put("ParentalyRestricted.type", arrayOf("contentType"))
                responseMap.put("CommonInfoUnit.uri", arrayOf("uri"))
                responseMap.put("CommonInfoUnit.thumbnail", arrayOf("thumbnail"))
                responseMap.put("CommonInfoUnit.images", arrayOf("images", "image"))
                responseMap.put("CommonInfoUnit.title", arrayOf("title"))
                responseMap.put("CommonInfoUnit.content_id", arrayOf("contentId"))
                responseMap.put(
                    "CommonInfoUnit.reduced_description",
                    arrayOf("reducedDescription")
                )
                responseMap.put("CommonInfoUnit.description", arrayOf("description"))
                responseMap.put("CommonInfoUnit.children", arrayOf("children"))
                responseMap.put(
                    "CommonInfoUnit.technically_playable",
                    arrayOf("protocol")
                )
                responseMap.put("VideoDetailsUnit.year", arrayOf("releasedYear"))
                responseMap.put("VideoDetailsUnit.duration", arrayOf("runtime"))
                responseMap.put("VideoDetailsUnit.hd", arrayOf("hd"))
                responseMap.put("VideoDetailsUnit.cc", arrayOf("closedCaptioning"))
                responseMap.put("VideoDetailsUnit.trailer_uri", arrayOf("trailerUri"))
                responseMap.put("VideoDetailsUnit.is_favorite", arrayOf("isFavorite"))
                responseMap.put("PurchasableUnit.price", arrayOf("price"))
                // Two purchase flags come from rentId: purchased reads it together with resource
                // and converts it through STRING_BOOLEAN, and purchased_browse reads rentId alone.
                responseMap.put("PurchasableUnit.purchased", arrayOf("resource", "rentId"))
                responseMap.put(
                    "PurchasableUnit.purchased_browse",
                    arrayOf("rentId")
                )
                responseMap.put("PurchasableUnit.due_date", arrayOf("resource", "dueDate"))
                responseMap.put("PurchasableUnit.rent_hours", arrayOf("rentHours"))
                responseMap.put("PurchasableUnit.rent_days", arrayOf("rentTime"))
                responseMap.put("PurchasableUnit.playable_id", arrayOf("contentId"))
                responseMap.put(
                    "PurchasableUnit.purchase_proof_token",
                    arrayOf("purchaseProofToken")
                )
                responseMap.put("VodAssetUnit.series_uri", arrayOf("seriesURI"))
                responseMap.put("VodAssetUnit.season_uri", arrayOf("seasonURI"))
                responseMap.put("VodAssetUnit.series_title", arrayOf("seriesTitle"))
                responseMap.put("VodAssetUnit.tvn_asset_id", arrayOf("tvnAssetId"))
                responseMap.put("VodAssetUnit.download_allowed", arrayOf("downloadAllowed"))
                responseMap.put("VodAssetUnit.subscribed", arrayOf("subscribed"))
                responseMap.put(
                    "VodAssetUnit.is_subscription_part",
                    arrayOf("isSubscriptionPart")
                )
                responseMap.put("TvnProviderUnit.tvn_provider_id", arrayOf("tvnProviderId"))
                responseMap.put("PlayableUnit.playable_id", arrayOf("contentId"))
                responseMap.put("PlayableUnit.bookmark_position", arrayOf("bookmarkPosition"))
                responseMap.put(
                    "PlayableUnit.position",
                    arrayOf("resource", "bookmarkPosition")
                )
                responseMap.put("PlayableUnit.analytics_object_id", arrayOf("resourceId"))
                responseMap.put("PlayableUnit.trickplay_allowed", arrayOf("trickPlay"))
                responseMap.put(
                    "PlayableUnit.multiple_playback_resources",
                    arrayOf("playbackResources", "resource")
                )
                responseMap.put(
                    "PlayableUnit.denied_platforms",
                    arrayOf("playback_blocking_rule")
                )
                responseMap.put("PlayableUnit.is_watched", arrayOf("isWatched"))
                responseMap.put("PlayableUnit.end_credits_limit", arrayOf("endCreditsDuration"))
                responseMap.put("PlayableUnit.legacy_id", arrayOf("legacyId"))
                responseMap.put("Episodic.episode_title", arrayOf("episodeTitle"))
                responseMap.put("Episodic.season_number", arrayOf("seasonNumber"))
                responseMap.put("Episodic.episode_number", arrayOf("episodeNumber"))
                responseMap.put("PlayableResource.playback_url", arrayOf("vsFile"))
                responseMap.put("PlayableResource.resource_encrypted", arrayOf("encrypted"))
                responseMap.put("PlayableResource.resource_encryption", arrayOf("encryption"))
                responseMap.put("PlayableResource.resource_protocol", arrayOf("protocol"))
                responseMap.put("PlayableResource.resource_playback_url", arrayOf("url"))

                // Turns the protocol string into a playability flag through
                // PlayableResource.Protocol.isTechnicallyPlayable.
                setTransformation(
                    "CommonInfoUnit.technically_playable",
                    object : ResponseDataMapper.ValueTransformation<String, Boolean>(
                        "",
                        false
                    ) {
                        public override fun transform(value: String): Boolean {
                            return PlayableResource.Protocol.isTechnicallyPlayable(value)
                        }
                    })
                setTransformation(
                    "PurchasableUnit.purchased",
                    ResponseDataMapper.ValueTransformation.STRING_BOOLEAN
                )
                // Any non-empty rentId counts as purchased while browsing: an empty string gives
                // false, and a value such as R1 gives true.
                setTransformation(
                    "PurchasableUnit.purchased_browse",
                    object : ResponseDataMapper.ValueTransformation<String, Boolean>("", false) {
                        public override fun transform(value: String): Boolean {
                            return value.length > 0
                        }
                    })
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ItvVodAssetObject> = object : Parcelable.Creator<ItvVodAssetObject> {
            public override fun createFromParcel(input: Parcel): ItvVodAssetObject {
                return ItvVodAssetObject(input)
            }

            // Returns an array of the requested size with every slot null.
            public override fun newArray(size: Int): Array<ItvVodAssetObject?> {
                return arrayOfNulls(size)
            }
        }
    }
}

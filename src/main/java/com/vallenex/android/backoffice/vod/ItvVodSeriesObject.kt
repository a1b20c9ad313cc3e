/*
 * Holds a VOD series' genre unit, release year, suggested season index and list of seasons.
 * Seasons are loaded through the pager factory. Page 0 calls getAllSeasons, which fetches details
 * first when no children URL is known, lists the children in one request and reads the suggested
 * season from the response; contentUpdated then stores the result via replaceAllSeasons. parse and
 * getAllSeasons both turn the server's suggIdx into a zero-based index clamped at 0. Parcelling
 * writes genre, year and suggested index after the parent's data, but not the seasons.
 */
package com.vallenex.android.backoffice.vod

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.vallenex.android.ItvCommonObject
import com.vallenex.android.ItvJSONParser
import com.vallenex.android.ItvList
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.backoffice.GenreFactory
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.Genre
import com.vallenex.android.interfaces.GenreUnit
import com.vallenex.android.interfaces.ResponseDataMapper
import com.vallenex.android.interfaces.impl.GenreImpl
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.throwables.ParentallyRestrictedException

import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONException
import org.json.JSONObject

class ItvVodSeriesObject : ItvParentObject, Genre {
    /**
     * Throws NullPointerException when no genre has been set, for example on an object built from
     * a URI only.
     */
    override fun getGenreUnit(): GenreUnit = mGenre!!

    override fun setGenreUnit(genreUnit: GenreUnit) {
        mGenre = genreUnit
    }
    var releasedYear: String? = null
    /**
     * Stays -1 until parse, getAllSeasons or the parcel constructor assigns it.
     */
    var suggestedSeasonIdx: Int = -1
        private set
    var seasonsList: List<ItvVodSeasonObject> = listOf()
        private set
    private var mGenre: GenreUnit? = null

    constructor(uri: String) : super(ItvObjectType.VOD_SERIES) {
        setUri(uri)
    }

    constructor(parser: ItvJSONParser<*>?, json: JSONObject?) : super(parser, json)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Copies URI, source type, common info, restriction and a new genre unit, and copies the
     * seasons into a new list only when there are any. suggestedSeasonIdx is not copied and stays
     * -1.
     */
    constructor(old: ItvVodSeriesObject) : super(ItvObjectType.VOD_SERIES) {
        setUri(old.uri)
        setExternalSourceType(old.externalSourceType)
        setCommonInfo(old.commonInfoUnit)
        parentallyRestrictedUnit = old.parentallyRestrictedUnit
        mGenre = GenreImpl(old.mGenre)
        releasedYear = old.releasedYear
        if (old.seasonsList.isNotEmpty()) {
            seasonsList = ArrayList(old.seasonsList)
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Reads the fields in the same order writeToParcel writes them after the parent data.
        mGenre = parcel.readParcelable<Parcelable>(GenreImpl::class.java.classLoader) as GenreUnit?
        releasedYear = parcel.readString()
        suggestedSeasonIdx = parcel.readInt()
    }

    fun clearSeasons() {
        seasonsList = listOf()
    }

    internal fun replaceAllSeasons(newContent: List<ItvVodSeasonObject>) {
        seasonsList = newContent

        // When the suggested season lies beyond the loaded seasons, for example index 4 with three
        // seasons, that index is reported to the inherited paging promise.
        if (suggestedSeasonIdx >= newContent.size) {
            pagingPromise.itemHit(suggestedSeasonIdx)
        }
    }

    override fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> {
        val session = ItvSession.getInstance()
        return object : ItvParentObject.VODPagerFactory(
            session,
            this
        ) {
            override suspend fun suspendGetPage(
                page: Int,
                pageSize: Int,
                currentContent: List<CommonInfo>?,
                skippedItemsCount: AtomicInteger
            ): List<CommonInfo> {
                // All seasons come back in one request, so any page other than 0 is rejected with
                // IllegalArgumentException.
                if (page != 0) throw IllegalArgumentException("All seasons are returned on page 0!")
                return getAllSeasons(filterRestricted, session.edgeManager)
            }

            override fun contentUpdated(content: List<CommonInfo>?, pagerPromise: PagerPromise<out List<CommonInfo>>) {
                // The unchecked cast holds for content from getAllSeasons, which parses its
                // entries as ItvVodSeasonObject.
                replaceAllSeasons(content as List<ItvVodSeasonObject>)
            }
        }
    }

    /**
     * edge must be non-null. An empty children URL triggers a details request whose response is
     * parsed before children is read again for the listing.
     */
    @Throws(
        EdgeCommException::class,
        IOException::class,
        NoSuchMethodException::class,
        InstantiationException::class,
        IllegalAccessException::class,
        JSONException::class,
        ParentallyRestrictedException::class,
        InterruptedException::class
    )
    internal suspend fun getAllSeasons(isLocked: Boolean, edge: ItvEdgeManager?): List<CommonInfo> {
        if (TextUtils.isEmpty(children)) {
            parse(
                ItvJSONParser.getInstance(this@ItvVodSeriesObject.javaClass),
                edge!!.getDetails(this),
                ItvCommonObject.RESP_MAPPER
            )
        }
        val result = ItvList<CommonInfo>()
        // Passes offset 0, isLocked and a page size of 1000 as the first paging parameters.
        val content = edge!!.suspendListByUrl(children, edge.getPagingPostfixWithParams(
            0,
            isLocked,
            1000,
            true,
            true,
            false,
            null,
            null
        )) as JSONObject

        content.optJSONArray("content")?.let{ contentArr ->
            result.parseFromJSONArray(
                contentArr,
                ItvVodSeasonObject::class.java,
                ItvList.NO_IGNORE_TYPES
            )
        }

        // An empty result counts as a restriction only when the series itself is restricted;
        // otherwise the empty list is returned.
        if (result.isEmpty() && isRestricted) {
            throw ParentallyRestrictedException("Serial is restricted")
        }

        content.optJSONObject("series")?.let{
            // A suggIdx in the response's series object overrides the value set by parse. suggIdx
            // 3 gives index 2, while 1, 0 or a missing value all give 0.
            val suggestedSeason = it.optInt("suggIdx", 0) - 1
            suggestedSeasonIdx = if(suggestedSeason > 0) suggestedSeason else 0
        }

        return result
    }

    override fun parse(parser: ItvJSONParser<*>?, json: JSONObject, responseMapper: ResponseDataMapper) {
        super.parse(parser, json, responseMapper)
        mGenre = GenreFactory.newUnit(parser, json)
        // optString gives an empty string, not null, when the key is absent.
        releasedYear = json.optString("releasedYear")
        val suggestedSeason = json.optInt("suggIdx", 0) - 1
        suggestedSeasonIdx = if(suggestedSeason > 0) suggestedSeason else 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        // The field order here must match the parcel constructor, which reads genre, year and
        // index in this sequence.
        out.writeParcelable(mGenre as Parcelable?, flags)
        out.writeString(releasedYear)
        out.writeInt(suggestedSeasonIdx)
    }

    override fun hasOwnImage(): Boolean {
        return true
    }

    companion object {
        private const val TAG = "ItvVodSeriesObject"

        @JvmField
        val CREATOR: Parcelable.Creator<ItvVodSeriesObject> =
            object : Parcelable.Creator<ItvVodSeriesObject> {
                override fun createFromParcel(parcel: Parcel): ItvVodSeriesObject {
                    return ItvVodSeriesObject(parcel)
                }

                override fun newArray(size: Int): Array<ItvVodSeriesObject?> {
                    return arrayOfNulls(size)
                }
            }
    }
}

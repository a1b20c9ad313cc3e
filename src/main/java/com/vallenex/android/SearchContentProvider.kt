/*
 * Answers search-suggestion queries by running a search over every searchable source of the
 * session, resolving each hit, merging and ranking the hits, and returning them as a MatrixCursor
 * laid out in the SearchManager suggestion columns. The six-argument query reads the search text
 * and limit, starts the companion search, blocks on its promise through SyncAdapter, and hands the
 * resulting holder and list to buildCursor, which fills one row per hit via buildRow. search fans
 * out one paging promise per searchable, passes each page through filterTVSources, and joins them
 * with combinedSearch, which flattens the pages and sorts them with the preferExactMatchLive
 * comparator. onCreate must run before query or getType, since it sets the authority, URI
 * patterns, MIME types and image size they use.
 */
package com.vallenex.android

import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import androidx.core.util.Pair
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.utils.Assert
import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.ListUtils
import com.vallenex.android.utils.PlaybackUtils
import com.vallenex.android.utils.UIUtils
import com.vallenex.android.utils.async.Present
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.PromiseGroup
import com.vallenex.android.utils.async.SuspendCallable
import com.vallenex.android.utils.async.SyncAdapter
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeoutException
import java.util.regex.Pattern

/**
 * A [ContentProvider] serving search suggestions.
 */
class SearchContentProvider : ContentProvider() {

    /**
     * MIME type that getType returns for an ITEM_URI match; it is null until onCreate builds it.
     */
    private var mContentTypeItem: String? = null

    /**
     * MIME type that getType returns for a LIST_URI match; it is built in onCreate.
     */
    private var mContentTypeList: String? = null

    /**
     * Authority read from resources in onCreate; being lateinit, any read before onCreate throws.
     */
    private lateinit var mAuthority: String

    /**
     * The root code is NO_MATCH, so a URI that fits neither registered pattern matches nothing and
     * getType gives null.
     */
    private val mUriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /**
     * Pixel height passed to the image URL helpers; it stays 0 until onCreate reads the dimension.
     */
    private var mImageHeight: Int = 0

    private var mImageWidth: Int = 0

    /**
     * Sets up all provider state from resources; returning true reports that the provider loaded.
     */
    override fun onCreate(): Boolean {
        val ctx = context
        Assert.assertNotNull(ctx)
        val resources = ctx!!.resources

        mAuthority = resources.getString(R.string.search_provider_authority)

        // The list pattern is the bare suggest path, while the item pattern takes exactly one more
        // segment through the wildcard, so authority/search_suggest_query/abc maps to ITEM_URI and
        // a longer path maps to nothing.
        mUriMatcher.addURI(mAuthority, SearchManager.SUGGEST_URI_PATH_QUERY, LIST_URI)
        mUriMatcher.addURI(mAuthority, "${SearchManager.SUGGEST_URI_PATH_QUERY}/*", ITEM_URI)

        // Gives a directory MIME type of the form
        // vnd.android.cursor.dir/<authority>.search_suggest_query; the item type below differs
        // only in its cursor.item prefix.
        mContentTypeList = String.format(Locale.ROOT, "vnd.android.cursor.dir/%s.%s", mAuthority, SearchManager.SUGGEST_URI_PATH_QUERY)
        mContentTypeItem = String.format(Locale.ROOT, "vnd.android.cursor.item/%s.%s", mAuthority, SearchManager.SUGGEST_URI_PATH_QUERY)

        // Width and height come from two different dimension resources, and both go to every image
        // URL built in getImageUrl.
        mImageWidth = resources.getDimensionPixelSize(R.dimen.details_image_width)
        mImageHeight = resources.getDimensionPixelSize(R.dimen.vod_details_image_height)

        return true

    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // Passes a null cancellation signal, so a search started through this overload cannot be
        // cancelled by the caller.
        return query(uri, projection, selection, selectionArgs, sortOrder, null)
    }

    override fun query(
        uri: Uri, projection: Array<String>?, queryArgs: Bundle?,
        cancellationSignal: CancellationSignal?
    ): Cursor? {
        // The argument bundle is only logged here; the base class then unpacks it and routes the
        // call on to the selection-based overloads.
        ItvLog.d(TAG, String.format(Locale.ROOT, "query() (uri: %s) (queryArgs: %s)", uri, ItvLog.describe(queryArgs)))
        return super.query(uri, projection, queryArgs, cancellationSignal)
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
        sortOrder: String?, cancellationSignal: CancellationSignal?
    ): Cursor? {
        // Only the first selection argument is read as the search text; a missing, null or empty
        // one throws instead of yielding an empty cursor.
        val searchStr = if (selectionArgs != null && selectionArgs.isNotEmpty()) selectionArgs[0] else null
        if (searchStr == null || searchStr.isEmpty()) {
            throw IllegalArgumentException("Empty search query")
        }

        // The limit falls back to 10: a missing parameter fails the non-null assertion and a
        // non-numeric one fails toInt, and both are swallowed, so ?limit=25 gives 25 and
        // ?limit=abc gives 10.
        var limit = DEFAULT_SEARCH_LIMIT
        try {
            limit = uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT)!!.toInt()
        } catch (ignored: Exception) {
        }

        // Search episodes are resolved, and no root types are passed, so the search runs over
        // every searchable the session offers.
        val searchPromise = search(searchStr, limit, true)

        // The listener is attached after the search has started, and cancelling the signal cancels
        // the shared search promise.
        cancellationSignal?.setOnCancelListener {
            ItvLog.d(TAG, "Cancel search for: $searchStr")
            searchPromise.cancel()
        }
        // Blocks the calling thread until the promise settles; an interrupt, a failure or a
        // timeout returns a null cursor rather than throwing, and a null value does the same.
        return try {
            SyncAdapter.valueForPromise(searchPromise)?.let { buildCursor(it) }
        } catch (ignored: InterruptedException) {
            null
        } catch (ignored: ExecutionException) {
            null
        } catch (ignored: TimeoutException) {
            null
        }
    }

    /**
     * Resolves the MIME type through the matcher registered in onCreate; any other URI gives null.
     */
    override fun getType(uri: Uri): String? {
        val type = when (mUriMatcher.match(uri)) {
            LIST_URI -> mContentTypeList
            ITEM_URI -> mContentTypeItem
            else -> null
        }
        return type
    }

    /**
     * The provider is read-only: inserts return no URI, and deletes and updates report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    /**
     * Sizes the cursor to the result count and adds the rows in the order the list was sorted, so
     * the suggestion order is the ranking from combinedSearch.
     */
    private fun buildCursor(data: Pair<ManagerHolder, List<CommonInfo>>): Cursor {
        val m = data.first
        val searchResults = data.second
        val cursor = MatrixCursor(Contract.SUGGESTION_COLUMNS, searchResults.size)
        for (info in searchResults) {
            val row = cursor.newRow()
            buildRow(m!!, info, row)
        }

        return cursor
    }

    /**
     * RowBuilder fills columns by position, so these values must stay in the exact order of
     * Contract.SUGGESTION_COLUMNS; reorder both together or the columns will shift.
     */
    private fun buildRow(m: ManagerHolder, info: CommonInfo, b: MatrixCursor.RowBuilder) {
        b.add(PlaybackUtils.getSearchTitle(info)) // Title
        b.add(PlaybackUtils.getSubtitle(info)) // Description, like season number
        b.add(getImageUrl(info, m)) // Card image URL
        b.add(PlaybackUtils.getMimeType(info)) // Content type
        b.add(PlaybackUtils.getYearNumber(info)) // Production year
        b.add(PlaybackUtils.getDuration(info)) // Duration
        // The live flag is stored as the integer 1 or 0 rather than a boolean.
        b.add(if (PlaybackUtils.isLive(info)) 1 else 0) // Is live content
        b.add(info.uri) // uri
        b.add(info.type) // type
    }

    /**
     * Maps each suggestion field to its SearchManager column name; the object URI and type go into
     * the intent data and extra-data columns, so picking a suggestion carries them along.
     */
    object Contract {
        private const val KEY_TITLE = SearchManager.SUGGEST_COLUMN_TEXT_1

        private const val KEY_DESCRIPTION = SearchManager.SUGGEST_COLUMN_TEXT_2

        private const val KEY_IMAGE = SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE

        private const val KEY_MIME_TYPE = SearchManager.SUGGEST_COLUMN_CONTENT_TYPE

        private const val KEY_YEAR = SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR

        private const val KEY_DURATION = SearchManager.SUGGEST_COLUMN_DURATION

        private const val KEY_IS_LIVE = SearchManager.SUGGEST_COLUMN_IS_LIVE

        private const val KEY_BO_URI = SearchManager.SUGGEST_COLUMN_INTENT_DATA

        private const val KEY_BO_TYPE = SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA

        /**
         * This array fixes the cursor column positions that buildRow writes into, in order.
         */
        val SUGGESTION_COLUMNS = arrayOf(
            KEY_TITLE,
            KEY_DESCRIPTION,
            KEY_IMAGE,
            KEY_MIME_TYPE,
            KEY_YEAR,
            KEY_DURATION,
            KEY_IS_LIVE,
            KEY_BO_URI,
            KEY_BO_TYPE
        )
    }

    /**
     * Builds a one-line log description; year and duration are formatted with %d, and the URI
     * shown is that of the series, not of the item itself.
     */
    private fun describeInfo(info: CommonInfo): String {
        return String.format(
            Locale.ROOT,
            "(title: %s) (year: %d) (duration: %d) (isLive: %s) (subtitle: %s) (uri: %s) (class: %s)",
            PlaybackUtils.getSearchTitle(info), PlaybackUtils.getYearNumber(info), PlaybackUtils.getDuration(info),
            PlaybackUtils.isLive(info), PlaybackUtils.getSubtitle(info),
            PlaybackUtils.getSeries(info).uri, info.javaClass
        )
    }

    /**
     * The image comes from the series that the item belongs to; a series with a live-style type
     * gets a background image, any other gets a card image, both at the size read in onCreate.
     */
    private fun getImageUrl(info: CommonInfo, m: ManagerHolder): String? {
        val series = PlaybackUtils.getSeries(info)!!

        return if (isLiveTvObject(series)) {
            UIUtils.getBackgroundImageUrl(m.edge, series, mImageWidth, mImageHeight)
        } else {
            UIUtils.getCardImageUrl(m.edge, series, mImageWidth, mImageHeight)
        }

    }

    companion object {

        /**
         * Used whenever the request URI carries no valid limit parameter.
         */
        private val DEFAULT_SEARCH_LIMIT = 10

        /**
         * Match codes returned by the UriMatcher and switched on in getType.
         */
        private val LIST_URI = 1
        private val ITEM_URI = 2

        private const val TAG = "SearchContentProvider"

        /**
         * Waits for the session home to supply the holder, then builds one promise per searchable
         * and joins them; the returned promise settles with the holder paired with the merged,
         * ranked list.
         */
        @JvmStatic
        fun search(
            query: String,
            queryLimit: Int,
            resolveVodSeriesEpisode: Boolean,
            vararg searchRoot: ItvObjectType
        ): Promise<Pair<ManagerHolder, List<CommonInfo>>> {

            val instance = ItvSession.getInstance()
            return instance.home().alsoPromise { m ->
                val root = m.search

                // A root type list limits which searchables take part; the empty list passed by
                // query leaves all of them in.
                val searchPipe = root.getSearchables(query, null, *searchRoot)

                val searchPromises = ArrayList<Promise<List<CommonInfo>>>(searchPipe.size)

                //Bind promises together in order to join them later
                for (paging in searchPipe) {
                    // The limit is set as each searchable's page size, and the merged list is
                    // never trimmed, so with three searchables and a limit of 10 the cursor can
                    // hold up to 30 rows.
                    paging.pagingPromise.pageSize = queryLimit
                    searchPromises.add(
                        paging.pagingPromise.alsoPromise { searchResults ->
                            instance.makePromise("filterTVSources", SuspendCallable.create {
                                Promise.forValue(
                                    filterTVSources(
                                        m,
                                        searchResults,
                                        resolveVodSeriesEpisode
                                    )
                                )
                            })
                        })
                }

                //Combine the results of all searches into one sorted list
                PromiseGroup(combinedSearch(m!!, query), searchPromises)
            }
        }

        /**
         * Resolve the search results of [sources] in the background.
         *
         * @param m                   [ManagerHolder]
         * @param sources             Promise of a list of [CommonInfo] objects
         * @param resolveVodSeriesEpisode Passed on when resolving each search result
         */
        @JvmStatic
        fun promiseFilterTvSources(
            m: ManagerHolder, sources: Promise<List<CommonInfo>>,
            resolveVodSeriesEpisode: Boolean
        ): Promise<List<CommonInfo>> {
            // Does the same per-item resolving as the search path, but runs it through the network
            // bus of the holder's session instead of the session promise.
            return sources.alsoPromise { searchResults ->
                m.itvSession.bus.network.makePromise(SuspendCallable.create {
                    Promise.forValue(filterTVSources(m, searchResults, resolveVodSeriesEpisode))
                })
            }

        }

        /**
         * Resolve each search result through the edge manager; a result that can't be resolved is kept as it is.
         *
         * @param m                   [ManagerHolder]
         * @param sources             List of [CommonInfo] objects
         * @param resolveVodSeriesEpisode Passed on when resolving each search result
         */
        private suspend fun filterTVSources(
            m: ManagerHolder,
            sources: List<CommonInfo>,
            resolveVodSeriesEpisode: Boolean
        ): List<CommonInfo> {
            val manager = m.edge
            val sourceUris = ArrayList<CommonInfo>()
            // Items are resolved one after another, so the output keeps the input's size and
            // order, and the time taken grows with the number of hits.
            for (source in sources) {
                try {
                    val resolved = manager.resolveSearchResult(source, resolveVodSeriesEpisode)
                    sourceUris.add(resolved)
                } catch (e: Exception) {
                    ItvLog.d(TAG, "Can't resolve search for $source", e)
                    sourceUris.add(source)
                }

            }
            return sourceUris
        }

        /**
         * Decides only the image kind in getImageUrl; movies and seasons count here along with
         * channels and schedules.
         */
        private fun isLiveTvObject(info: CommonInfo): Boolean {
            return when (info.type) {
                ItvObjectType.TV_CHANNEL, ItvObjectType.TV_SCHEDULE, ItvObjectType.MOVIE, ItvObjectType.SEASON -> true
                else -> false
            }
        }

        /**
         * Check whether the [CommonInfo] is VOD object
         *
         * @param src [CommonInfo] to be check
         * @return true if is a VOD object
         */
        private fun isVodObject(src: CommonInfo): Boolean {
            // Used by the comparator to rank VOD series, VOD seasons and assets ahead of other
            // items.
            return when (src.type) {
                ItvObjectType.VOD_SERIES, ItvObjectType.VOD_SEASON, ItvObjectType.ASSET -> true
                else -> false
            }
        }

        /**
         * Check whether the CommonInfo instance has enough info to be rendered and played
         *
         * @param src [CommonInfo] to be check
         * @return true if instance has all info
         */
        private fun hasAllInfo(src: CommonInfo): Boolean {
            // Both fields must be non-zero; a missing year or a zero duration alone marks the item
            // incomplete.
            return PlaybackUtils.getDuration(src) != 0L && PlaybackUtils.getYearNumber(src) != 0
        }

        /**
         * Prefer a single exactly matchable item, complete items over incomplete
         *
         * @param query [String] request string
         * @return [Comparator] for [CommonInfo]
         */
        private fun preferExactMatchLive(
            query: String,
            origOrder: List<CommonInfo>
        ): Comparator<CommonInfo> {
            // Ranks items in tiers and moves to the next tier only on a tie: exact title match,
            // complete info, live, VOD, newer year, then original position.
            return object : Comparator<CommonInfo> {
                /**
                 * Quoting makes regex characters in the query literal, and matches() needs the
                 * whole title to equal the query ignoring case, so "news" matches "NEWS" but not
                 * "News 24".
                 */
                private val pattern: Pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE)

                /**
                 * Returns the difference of first indexes in the snapshot, so an item that was
                 * earlier sorts first, and equal items share one index.
                 */
                private fun useOrigOrder(o1: CommonInfo, o2: CommonInfo, origOrder: List<CommonInfo>): Int {
                    return origOrder.indexOf(o1) - origOrder.indexOf(o2)
                }

                /**
                 * When both are VOD or neither is, the newer year wins: 2020 against 2015 gives
                 * -5, putting o1 first; when exactly one is VOD, that one is placed first.
                 */
                private fun preferVod(o1: CommonInfo, o2: CommonInfo): Int {
                    val isVod1 = isVodObject(o1)
                    val isVod2 = isVodObject(o2)
                    var result = -1

                    if (isVod1 && isVod2 || !isVod1 && !isVod2) {
                        val yearCompare = (PlaybackUtils.getYearNumber(o1) -
                                PlaybackUtils.getYearNumber(o2)) * -1

                        result = if (yearCompare == 0) useOrigOrder(o1, o2, origOrder) else yearCompare
                    } else if (!isVod1) {
                        result = 1
                    }

                    return result
                }

                /**
                 * A live item sorts ahead of a non-live one, and two items of equal liveness fall
                 * through to the VOD and year rules.
                 */
                private fun preferLive(o1: CommonInfo, o2: CommonInfo): Int {
                    val isLive1 = PlaybackUtils.isLive(o1)
                    val isLive2 = PlaybackUtils.isLive(o2)

                    return if (isLive1 && isLive2 || !isLive1 && !isLive2) {
                        preferVod(o1, o2)
                    } else {
                        if (isLive1) -1 else 1
                    }
                }

                private fun matchTitle(info: CommonInfo): Boolean {
                    val title = PlaybackUtils.getSearchTitle(info)
                    return pattern.matcher(title).matches()
                }

                /**
                 * An exact title match outranks everything else; within the same match state, an
                 * item with full info sorts ahead of one without.
                 */
                override fun compare(o1: CommonInfo, o2: CommonInfo): Int {
                    val o1Matched = matchTitle(o1)
                    val o2Matched = matchTitle(o2)

                    if (o1Matched && o2Matched || !o1Matched && !o2Matched) {
                        val o1HasAllInfo = hasAllInfo(o1)
                        val o2HasAllInfo = hasAllInfo(o2)

                        return if (o1HasAllInfo && o2HasAllInfo || !o1HasAllInfo && !o2HasAllInfo) {
                            preferLive(o1, o2)
                        } else if (o1HasAllInfo) {
                            -1
                        } else {
                            1
                        }

                    } else if (o1Matched) {
                        return -1
                    } else {
                        return 1
                    }

                }
            }
        }

        /**
         * Gives the join function that PromiseGroup applies to the futures of all searchables,
         * turning them into one settled, ranked result.
         */
        private fun combinedSearch(
            m: ManagerHolder,
            query: String
        ): Functions.FN<Future<Pair<ManagerHolder, List<CommonInfo>>>?, Future<List<CommonInfo>>?> {
            return Functions.FN { results ->
                val combinedList = ArrayList<Any?>(results.size)
                // Each get() blocks until that search settles; a failed or null future is skipped,
                // so one failing searchable does not drop the hits of the others.
                for (result in results) {
                    try {
                        val realItems = result!!.get()
                        combinedList.add(realItems)
                    } catch (ignored: Exception) {
                    }

                }
                // The per-searchable lists are merged into one list, which is then sorted in place
                // below.
                val searchResults = ListUtils.combineLists(1, combinedList)

                // The comparator is handed a copy of the list taken before sorting as its original
                // order, so the tie-break by index reads positions the sort does not move; ties fall
                // back to index distance only after title match, completeness, liveness, VOD kind
                // and year all tie.
                Collections.sort(searchResults, preferExactMatchLive(query, ArrayList(searchResults)))

                // Wraps the holder and the sorted list as a result that is already settled.
                Present(Pair.create(m, searchResults))

            }
        }
    }
}

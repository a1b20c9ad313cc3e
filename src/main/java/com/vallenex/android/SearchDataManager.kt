/*
 * Builds search targets and result stripes for search, and loads detail objects for seasons,
 * episodes, movies and shows. The root searchables are captured once at construction.
 * getSearchables can narrow them by object type, then asks each root for a search parent for the
 * query. promiseQuery turns those parents into Stripe futures inside a session promise, keeping
 * provider order. get() fetches details through the edge manager and parses them into a concrete
 * type; when an EPG manager is present it also links the sources to channels, and any other type
 * goes to that type's default data manager.
 */
package com.vallenex.android

import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.configurables.Stripe
import com.vallenex.android.backoffice.tv.EpgDataManager
import com.vallenex.android.backoffice.tv.ItvTvEpisodeObject
import com.vallenex.android.backoffice.tv.ItvTvMovieObject
import com.vallenex.android.backoffice.tv.ItvTvSeasonObject
import com.vallenex.android.backoffice.tv.ItvTvShowObject
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.EpisodeItem
import com.vallenex.android.interfaces.MultipleSources
import com.vallenex.android.interfaces.TvEpisode
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.HopelessFuture
import com.vallenex.android.utils.async.Present
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Future
import org.json.JSONException
import org.json.JSONObject

/**
 * The session is force-unwrapped, so constructing with a null session throws NullPointerException
 * before the superclass is built.
 */
class SearchDataManager(
    itvSession: ItvSession?, edgeManager: ItvEdgeManager,
    private val epg: EpgDataManager?, recV3: RecordingsDataManager_v3?
) : AbsDataManager(itvSession!!, edgeManager) {

    private val rootObjects: List<ItvRootObject>

    init {
        // ArrayList copies the edge manager's list, so roots added to or removed from that list
        // later are not seen by this instance.
        rootObjects = ArrayList(edgeManager.getRootSearchables())
    }

    /**
     * @param query       The search term.
     * @param searchFilters (Optional) A comma-delimited string of search scope filters
     * @return the ItvParentObject in which the search will look for the given query.
     */
    fun getSearchables(query: String?, searchFilters: String?): List<ItvParentObject> {
        // Resolves to the overload that takes a root list, passing every captured root with no
        // type narrowing.
        return getSearchables(query, rootObjects, searchFilters)
    }

    fun promiseQuery(query: String, providers: List<ItvParentObject>): Promise<List<Future<Stripe?>>> {
        // The work runs inside a session promise labelled with the query; the query itself is not
        // used further because each provider already carries its search.
        return session.makePromise("loadQuery: $query", SuspendCallable.create {
            val loaded = loadQuery(providers)
            Promise.forValue<List<Future<Stripe?>>>(loaded)
        })
    }

    /**
     * Produces exactly one future per provider, at the same index, so callers can pair results
     * with providers by position; a provider with no root still gets a failed future.
     */
    private suspend fun loadQuery(providers: List<ItvParentObject>): MutableList<Future<Stripe?>> {
        val result: MutableList<Future<Stripe?>> = ArrayList(providers.size)
        for (i in providers.indices) {
            val provider = providers[i]
            var stripe: Stripe? = null
            val root = provider.getRoot()
            if (root != null) {
                // A non-searchable root prefers a stripe parsed from its search stripe JSON with
                // no provider attached.
                if (!root.isSearchable) {
                    try {
                        val obj = root.searchStripeObject
                        if (obj != null) {
                            val json = obj.jsonStripe
                            if (json != null) {
                                stripe = Stripe.parseStripe(json, ItvSession.getInstance(), null)
                            }
                        }
                        // With no usable search JSON, the root's own stripe is used, and it is
                        // marked as a fallback when the root is one.
                        if (stripe == null) {
                            stripe = root.stripe
                            if (stripe != null && root.isFallback) {
                                stripe.isFallback = true
                            }
                        }
                    } catch (e: JSONException) {
                        // A JSON error is not rethrown; it ends up as a failed future for this
                        // provider only.
                        stripe = null
                    }
                } else {
                    // Searchable roots must have a search stripe object, or this throws. With
                    // JSON, the stripe is parsed against the provider; without it, one is built
                    // from the provider and its index, so the third provider is built with 2.
                    val json = root.searchStripeObject!!.jsonStripe
                    stripe = if (json != null) {
                        Stripe.parseStripe(json, ItvSession.getInstance(), provider)
                    } else {
                        Stripe.buildSearchStripe(provider, i)
                    }
                }
            }
            // A missing stripe becomes a failed future whose error names the index and provider,
            // which the consumer sees when it reads that future.
            val stripeFuture: Future<Stripe?> =
                if (stripe == null) HopelessFuture(Error("Can not create Stripe for provider $i: $provider"))
                else Present(stripe)
            result.add(stripeFuture)
        }
        return result
    }

    /**
     * @param query       The search term.
     * @param searchFilters (Optional) A comma-delimited string of search scope filters
     * @param searchTypes The filter of the searched root objects
     * @return the ItvParentObject in which the search will look for the given query.
     */
    fun getSearchables(query: String?, searchFilters: String?, vararg searchTypes: ItvObjectType): List<ItvParentObject> {
        // With no types given, every root is searched. GENERIC and types with no root are skipped.
        // If nothing matches, for example only GENERIC is passed, the search falls back to all
        // roots. A type repeated twice adds the same root twice and yields two parents.
        val roots: List<ItvRootObject> =
            if (searchTypes.isEmpty()) rootObjects
            else {
                val filters = ArrayList<ItvRootObject>(searchTypes.size)
                for (type in searchTypes) {
                    val root = if (type != ItvObjectType.GENERIC) getByType(type) else null
                    if (root != null) {
                        filters.add(root)
                    }
                }
                if (filters.size == 0) rootObjects else filters
            }
        return getSearchables(query, roots, searchFilters)
    }

    fun getSearchables(query: String?, rootObjects: List<ItvRootObject>, searchFilters: String?): List<ItvParentObject> {
        val parents = ArrayList<ItvParentObject>(rootObjects.size)
        for (root in rootObjects) {
            // The query must be non-null, and every root must return a search parent, or this
            // throws NullPointerException. The output order follows the roots.
            parents.add(root.getSearch(query!!, searchFilters)!!)
        }
        return parents
    }

    @Throws(
        InstantiationException::class, IOException::class, EdgeCommException::class,
        IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class
    )
    override suspend fun <T : CommonInfo?> get(parent: CommonInfo?): T? {
        ItvLog.d(TAG, "get() " + parent?.uri)
        // A null parent has a null type, so it falls to the else branch and returns null.
        return when (parent?.type) {
            ItvObjectType.SEASON -> {
                val params = edgeManager.getDetails(parent)
                val season = ItvJSONParser.parse(ItvTvSeasonObject::class.java, params) as CommonInfo?
                @Suppress("UNCHECKED_CAST")
                season as T?
            }
            ItvObjectType.EPISODE -> {
                val params = edgeManager.getDetails(parent)
                val commonInfo = ItvJSONParser.parse(ItvTvEpisodeObject::class.java, params) as CommonInfo?
                if (epg != null) {
                    // The parsed episode's sources are handed to the EPG manager so it can assign
                    // channels to them.
                    epg.setChannelForProgram((commonInfo as TvEpisode).getSources().toList())
                }
                // Opening from an EpisodeItem carries that item's channel id and start time onto
                // the freshly parsed episode, whether or not an EPG manager exists.
                if (parent is EpisodeItem) {
                    (commonInfo as TvEpisode).mainSource.channelId = parent.mainSource.channelId
                    commonInfo.mainSource.startDateTime = parent.mainSource.startDateTime
                }
                @Suppress("UNCHECKED_CAST")
                commonInfo as T?
            }
            ItvObjectType.MOVIE -> {
                val params = edgeManager.getDetails(parent)
                val commonInfo = ItvJSONParser.parse(ItvTvMovieObject::class.java, params) as CommonInfo?
                if (epg != null) {
                    epg.setChannelForProgram((commonInfo as MultipleSources).getSources().toList())
                }
                @Suppress("UNCHECKED_CAST")
                commonInfo as T?
            }
            ItvObjectType.SHOW -> {
                val params = edgeManager.getDetails(parent)
                val commonInfo = ItvJSONParser.parse(ItvTvShowObject::class.java, params) as CommonInfo?
                if (epg != null) {
                    epg.setChannelForProgram((commonInfo as MultipleSources).getSources().toList())
                }
                @Suppress("UNCHECKED_CAST")
                commonInfo as T?
            }
            else -> parent?.type?.defaultDataManager?.get(parent)
        }
    }

    /**
     * Returns the first root of that type in capture order, or null when none has it.
     */
    private fun getByType(type: ItvObjectType): ItvRootObject? = rootObjects.firstOrNull { it.type == type }

    override fun cleanup() {
        // nothing to do in this DataManager
    }

    /**
     * Building objects from raw JSON is not supported here; this always yields null.
     */
    override fun <T : CommonInfo?> parse(parent: JSONObject): T? = null

    companion object {
        private val TAG = "SearchDataManager"

        /**
         * Key holding the query type of a search request (e.g., cast search, genre search etc)
         */
        const val QUERY_TYPE: String = "query_type"

        /** Key holding the search filters for the query.  */
        const val SEARCH_FILTERS: String = "search_filters"

        /** A comma delimited string of search filters for the cast search.  */
        const val SEARCH_FILTERS_CAST: String = "cast,crew"

        /** The search filter for the genre search.  */
        const val SEARCH_FILTERS_GENRES: String = "genres"
    }
}

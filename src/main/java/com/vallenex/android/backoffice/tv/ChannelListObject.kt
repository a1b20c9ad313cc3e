/*
 * Represents a named channel list as a category-type parent object whose id is also its URI. Its
 * paging fetches the favourite content stored under that id in pages of up to 1000. Each page
 * keeps only entries whose channel id the session EPG knows. The channels property returns the
 * full EPG lineup for the all-channels list. For any other list, it passes the paged result
 * through the parental control filter. The companion matches a stripe to one of these lists, by
 * filter id on M11 and by the last URL path segment otherwise.
 */
package com.vallenex.android.backoffice.tv

import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.R
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.configurables.Stripe
import com.vallenex.android.backoffice.vod.VodStorefrontManager
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.ItvList
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.TvChannel
import com.vallenex.android.utils.async.Pipeline
import com.vallenex.android.utils.async.Promise
import java.util.concurrent.atomic.AtomicInteger

class ChannelListObject : ItvParentObject {
    private val epg: EpgDataManager

    val name: String
    val id: String

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * The URI and page size are set here, before any page can be requested.
     */
    constructor(name: String, id: String, epg: EpgDataManager) : super(ItvObjectType.CATEGORY) {
        this.name = name
        this.id = id
        this.epg = epg
        setUri(id)
        pagingPromise.pageSize = 1000
    }

    /**
     * Builds the all-channels list with a localized name and the ALL_CHANNELS id.
     */
    constructor(epg: EpgDataManager) : this(
        epg.session.context.getResources().getString(R.string.all_channels), ALL_CHANNELS,
        epg
    )

    fun isAllChannels(): Boolean {
        // Compares references, so an id equal in text but held in a different String object does
        // not count as all channels.
        return ALL_CHANNELS === id
    }

    val channels: Promise<Array<TvChannel>>
        /**
         * Channels of this list.
         *
         * @return Returns a promise of the array of channels in this list.
         */
        get() {
            if (isAllChannels()) {
                // Each read of the property makes a new promise, and the lineup is read only when
                // the request runs.
                return object : Promise<Array<TvChannel>>(null) {
                    override fun doRequest(urgency: Pipeline.Priority) {
                        resolve(Promise.forValue(epg.getChannelLineup()))
                    }
                }
            }
            // The cast assumes every paged item is a TvChannel; the parental control filter runs
            // on the CPU bus.
            return pagingPromise.then(epg.edgeManager.bus.cpu) { channels ->
                epg.getParentalControlChannelListChannels(
                    (channels as Collection<TvChannel>).toTypedArray()
                )
            }
        }

    override fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> {
        return object : ItvParentObject.ChannelListPageFactory(ItvSession.instance, this) {
            override suspend fun suspendGetPage(
                pageNumber: Int, pageSize: Int, currentContent: List<CommonInfo>?,
                skippedItemsCount: AtomicInteger
            ): List<CommonInfo> {
                val content = ItvList<CommonInfo>().parseFromJSONArray(session.edgeManager!!.getFavoriteContent(
                    id, pageNumber, pageSize
                ))
                val epg: EpgDataManager? = ItvSession.instance.epg
                // With no session EPG the page is returned unfiltered; an entry that is not a
                // TvChannel throws at the cast.
                return if (epg == null) {
                    content
                } else content.filter { `object` ->
                    epg.getChannelWithId((`object` as TvChannel).channelId) != null
                }
            }

            /**
             * Returns the same constant for any time passed in.
             */
            override fun getState(lastRequestedTime: Long): Any {
                return true
            }
        }
    }

    companion object {
        @JvmStatic
        fun findChannelListByStripe(
            stripe: Stripe?,
            channelListObjects: List<ChannelListObject>
        ): ChannelListObject? {
            // Returns null for a missing stripe or one whose category is not a channel list.
            if (stripe == null || !VodStorefrontManager.VodStorefrontParentCategory.isChannelList(
                    stripe.category
                )
            ) {
                return null
            }
            val match_id = (stripe.category as VodStorefrontManager.M11VodStorefrontCategoryStripe).input
            if (ItvEdgeManager.isM11) {
                // Returns the first list with the stripe's filter id, or null if no list has it.
                return channelListObjects.firstOrNull { f -> f.id == match_id["filterId"] }
            } else {
                var lastPathSegment: String? = null
                // For "lists/fav42/" the split gives [lists, fav42, ""], the trailing empty part
                // is dropped, and "fav42" is matched against list ids. A missing url becomes the
                // text "null".
                val url_segments = match_id["url"].toString()
                    .split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (url_segments.size > 0) {
                    lastPathSegment = url_segments[url_segments.size - 1]
                    for (listObject in channelListObjects) {
                        if (lastPathSegment == listObject.id) return listObject
                    }
                }
            }
            return null
        }

        const val ALL_CHANNELS: String = "ALL_CHANNELS"
    }
}

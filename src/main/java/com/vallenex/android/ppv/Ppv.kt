/*
 * Exposes pay-per-view live event operations (purchase, cancel, status, price, preview and impulse
 * timing) on top of a PpvData instance that holds the purchase and channel data. The constructor
 * turns PPV on only when the session data reports it, and that flag gates the status and
 * purchase-window checks. Methods that take a CommonInfo first resolve a TvChannel to its
 * currently scheduled EpgProgram through getPpvItem. They then compare program times in
 * milliseconds against System.currentTimeMillis, using per-channel durations that are stored in
 * seconds. The companion functions rewrite content JSON and URLs to PPV endpoints unless
 * ItvEdgeManager.isM11 is set.
 */
package com.vallenex.android.ppv

import com.vallenex.android.ItvSession
import com.vallenex.android.PurchasePageItem
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.backoffice.tv.EpgDataManager
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.EpgProgram
import com.vallenex.android.interfaces.Purchasable
import com.vallenex.android.interfaces.TvChannel
import com.vallenex.android.interfaces.TvChannelUnit
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.UIUtils
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This is the Module class for PPV Live Events. The functionalities are supplied for use by apps
 */
class Ppv(private val mSessionData: SessionDataManager?) {
    /**
     * Backing store that every purchase, lookup and bought-list call delegates to; resync replaces
     * it with another instance's object.
     */
    @JvmField
    internal var mPpvData = PpvData()
    /**
     * Stays false unless the constructor confirms PPV is enabled; while false, getPpvItemStatus
     * and isPpvItemOutOfPurchaseWindow treat PPV items as unpurchasable or not PPV.
     */
    private var is_ppv_enabled = false

    init {
        ItvLog.d(TAG, "Invoking PPV module constructor\n")
        ItvLog.d(TAG, "New Login follow arrived\n")
        // A null session leaves PPV disabled and skips initializePpvData.
        if (mSessionData != null && mSessionData.isPpvEnabled()) {
            mPpvData.initializePpvData() //  initialize the ppvdata
            is_ppv_enabled = true
        }
        ItvLog.d(TAG, "onLoginFollow: PPV Enabled Status :$is_ppv_enabled")
    }

    /**
     * This method makes a purchase request to ASQ
     *
     * @param ppvinfo which is instance of TvChannel or EpgProgram
     */
    fun purchaseSinglePpv(ppvinfo: CommonInfo): Promise<PpvPurchaseTxnStatus> {
        return mPpvData.purchasePpvSingleEvent(ppvinfo)
    }

    /**
     * This method cancels a previously made ASQ purchase to the Ppv event
     *
     * @param ppvinfo which is instnace of TvChannel or EpgProgram
     */
    fun cancelSinglePpvPurchase(ppvinfo: CommonInfo): Promise<Boolean> {
        return mPpvData.cancelPpvSingleEvent(ppvinfo)
    }

    /**
     * This method determines whether a particular event is currently out of its purchase window
     *
     * @param initialPpvItem
     */
    fun isPpvItemOutOfPurchaseWindow(initialPpvItem: CommonInfo): Boolean {
        val ppvItem = getPpvItem(initialPpvItem)
        if (ppvItem is EpgProgram) {
            // Only a running program on a PPV channel with a positive price can be out of window
            // while PPV is enabled; every other item returns false.
            if (ppvItem.isCurrentlyRunning &&
                ppvItem.channelType == TvChannelUnit.ChannelType.PPV &&
                is_ppv_enabled && ppvItem.price > 0
            ) {
                val currentTime = System.currentTimeMillis()
                // Impulse duration is in seconds, so 600 becomes 600000 ms and an event starting
                // at T closes its window at T + 600000; a channel with no ASQ info also yields 0,
                // which the check below treats as out of window.
                val impulseTime = getImpulseDuration(ppvItem.channelId) * 1000
                val impulseEndTime = ppvItem.startDateTime + impulseTime

                //Unless ItvSession is set to ignore the PPV impulse, check whether current time is greater
                //than End time of the impulse duration,
                //or check whether it is an Indefinite PPV by checking whether the impulseDuration value is 0
                if (
                ! ItvSession.getInstance().isIgnorePPVImpulse() &&
                    (
                        (currentTime >= impulseEndTime
                            )
                            || impulseTime == 0)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * This method retrieves the current status of the ppvItem
     *
     * @param initialPpvItem
     * @return One of the predefined PpvItemStatus
     */
    fun getPpvItemStatus(initialPpvItem: CommonInfo): PpvItemStatus {
        // Never returns PPV_ITEM_OUT_OF_PURCHASE_WINDOW; that case is reported separately by
        // isPpvItemOutOfPurchaseWindow.
        val ppvItem = getPpvItem(initialPpvItem)
        if (ppvItem is EpgProgram) {
            if (ppvItem.channelType == TvChannelUnit.ChannelType.PPV) {
                val endDate = ppvItem.endDateTime // event is already over so return no purchase

                val currentTime = System.currentTimeMillis()
                // This check comes before the enabled flag, so a finished PPV program reports no
                // purchase allowed even when PPV is disabled.
                if (currentTime > endDate) {
                    return PpvItemStatus.PPV_ITEM_NO_PURCHASE_ALLOWED
                }

                // With PPV disabled, a PPV program that has not ended falls through to
                // PPV_ITEM_NOT_A_PPV_ITEM.
                if (is_ppv_enabled) {  //officially PPV mode
                    // set Ppv free preview for each channel
                    if (ppvItem.price > 0) {
                        var mStatus: PpvItemStatus =
                            if (mPpvData.getPurchasedPpvItem(ppvItem) == null) {
                                PpvItemStatus.PPV_ITEM_NEED_PURCHASE
                            } else {
                                PpvItemStatus.PPV_ITEM_PURCHASED
                            }
                        if (mStatus == PpvItemStatus.PPV_ITEM_NEED_PURCHASE) {
                            if (ppvItem.isCurrentlyRunning) {
                                val freePreviewDuration = getFreePreviewDuration(ppvItem.channelId)

                                // if the current event is in free preview then it need to have a status of  in free preview
                                val freePreviewDurationInMiliSeconds = freePreviewDuration * 1000
                                val freePreviewEndTime =
                                    (ppvItem.startDateTime + freePreviewDurationInMiliSeconds)
                                // Strictly greater than zero: with a 300 s preview and a 10:00:00
                                // start, 10:03 is in free preview but exactly 10:05:00 needs
                                // purchase.
                                if ((freePreviewEndTime - currentTime) > 0) {
                                    mStatus = PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW
                                }
                            }
                        }
                        return mStatus
                    } else  //case where PPV channel/event is marked as Free to watch item in back office
                    {
                        return PpvItemStatus.PPV_ITEM_FREE_TO_WATCH
                    }
                }
            }
        }
        return PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM
    }


    /**
     * An EpgProgram is formatted as rent price with duration, a PurchasePageItem as a plain price,
     * and any other type, including a channel with no current program, gives an empty string.
     */
    fun getPpvItemPrice(initialPpvItem: CommonInfo): String {
        var priceString = ""
        val ppvItem = getPpvItem(initialPpvItem)
        if (ppvItem is EpgProgram) {
            priceString = UIUtils.formatRentPriceDuration(
                ppvItem as Purchasable, false, ItvSession.getInstance().context,
                mSessionData
            )
        } else if (ppvItem is PurchasePageItem) {
            priceString =
                UIUtils.formatPrice(ItvSession.getInstance().sessionData, ppvItem.price)
        }
        return priceString
    }

    // Get free preview duration in seconds for PPV channels
    fun getFreePreviewDuration(channelId: String?): Int {
        // A null channelId throws here; a channel with no ASQ info gets no free preview (0
        // seconds).
        val channelInfo = mPpvData.getPpvAsqChannelInfo(channelId!!)
        return if (channelInfo != null)  channelInfo.previewDuration
            else 0
    }

    fun getImpulseDuration(channelId: String?): Int {
        // Returns the impulse-buy duration in seconds, or 0 when the channel has no ASQ info.
        val channelInfo = mPpvData.getPpvAsqChannelInfo(channelId!!)
        return if (channelInfo != null)  channelInfo.impBuyDuration
            else 0
    }

    fun checkPpvProgramRestricted(ppvItem: CommonInfo): Boolean {
        // A channel with no resolvable current program reports its own restriction flag.
        return getPpvItem(ppvItem).isRestricted
    }

    fun isPpvEnabled(): Boolean {
        return is_ppv_enabled
    }

    enum class PpvFreePreviewMode {
        PPV_FREE_PREVIEW_MODE_NONE, PPV_FREE_PREVIEW_MODE_FIXED, PPV_FREE_PREVIEW_MODE_RELATIVE
    }

    // PPV Related functionality
    enum class PpvItemStatus {
        PPV_ITEM_NOT_A_PPV_ITEM, PPV_ITEM_NEED_PURCHASE, PPV_ITEM_PURCHASED, PPV_ITEM_NO_PURCHASE_ALLOWED,
        PPV_ITEM_FREE_TO_WATCH, PPV_ITEM_IN_FREE_PREVIEW,
        // Impulse purchasing limitation condition, if ItvSession.isIgnorePPVImpulse set to false
        PPV_ITEM_OUT_OF_PURCHASE_WINDOW
    }

    enum class PpvPurchaseTxnStatus {
        PPV_PURCHASE_TXN_UNKNOWN_ERROR, PPV_PURCHASE_TXN_SUCCESS, PPV_PURCHASE_TXN_ERROR_LIMIT_EXCEEDED,
        PPV_CANCEL_PURCHASE_TXN_SUCCESS, PPV_CANCEL_PURCHASE_TXN_ERROR
    }

    /**
     * Runs inside an ItvSession promise and resolves to the bought-list resync status for PPV
     * commands, or to false for empty input, PPB commands, unknown types or malformed JSON.
     */
    fun processPpvResyncCommand(resyncJson: JSONObject): Promise<Boolean> {
        return ItvSession.getInstance()
            .makePromise("processPpvResyncCommandPpv", SuspendCallable.create {
                // An empty object has no keys, so nothing is fetched.
                if (!resyncJson.keys().hasNext()) {
                    ItvLog.d(TAG, "PPV Live: MSCS PPV resync data is empty. No fetching ASQ:BoughList")
                    return@create Promise.forValue(false)
                }
                try {
                    // Missing resyncData or progType throws JSONException, which is caught below
                    // and resolves to false.
                    val resyncData = resyncJson.getJSONObject("resyncData")
                    val progType = resyncData.getString("progType")
                    when {
                        progType.equals("PPV", ignoreCase = true) -> {
                            // read only so that a missing action fails the resync
                            resyncData.getInt("action")
                            val status = mPpvData.resyncBoughtList()
                            ItvLog.i(TAG, "PPV Live: resyncBoughtList status is :$status")
                            return@create Promise.forValue(status)
                        }
                        // PPB requests are only logged, then fall through to the false result.
                        progType.equals("PPB", ignoreCase = true) -> {
                            ItvLog.d(TAG, "PPV Live: MSCS Resync request for PPB")
                        }
                    }
                } catch (e: JSONException) {
                    ItvLog.d(TAG, "PPV Live: JSON exception for  MSCS Resync data processing")
                }
                ItvLog.d(TAG, "PPV Live: MSCS Resync failed. Returning false")
                Promise.forValue(false)
            })
    }

    fun resync(newPpv: Ppv) {
        // Adopts the other instance's PpvData object by reference, so both instances then share
        // it; mSessionData is left unchanged.
        mPpvData = newPpv.mPpvData
        is_ppv_enabled = newPpv.is_ppv_enabled
    }

    suspend fun getBoughtPpvList(): List<CommonInfo> {
        return mPpvData.getPpvList()
    }

    companion object {
        private const val TAG = "Ppv"
        private const val M10_SEARCH_LIVE_TV_PPV_URL = "/api/content/searchPPV/tv_schedule"

        @JvmStatic
        fun getPpvItem(initialPpvItem: CommonInfo): CommonInfo {
            var ppvItem = initialPpvItem
            if (initialPpvItem is TvChannel) {
                try {
                    val epg = ItvSession.getInstance().epg
                    if (epg != null) {
                        val program = epg.getCurrentScheduledProgram(initialPpvItem)
                        if (program != null) {
                            ppvItem = program as CommonInfo
                        }
                    }
                } catch (ignored: EpgDataManager.EpgNotCollectedException) {
                }
            }
            return ppvItem
        }
        //     Add "movie_ppv" into channel item content list
        fun addMoviePpvUrl(sessionData: SessionDataManager?, root: JSONArray): JSONArray{
            // Mutates root in place and also returns it; only applies when PPV is enabled and not
            // on M11.
            if (sessionData != null && sessionData.isPpvEnabled() && !ItvEdgeManager.isM11) {
                for (i in 0 until root.length()) {
                    try {
                        val jsonObject = root.getJSONObject(i)
                        if (jsonObject.getString("uri").contains("/api/content/item/movie/")) {
                            // replace swaps every occurrence of "movie" in the uri, e.g.
                            // "/api/content/item/movie/42" becomes
                            // "/api/content/item/movie_ppv/42".
                            jsonObject.put("uri",
                                jsonObject.getString("uri").replace("movie", "movie_ppv"))
                            // Stores the same, already modified object back at index i.
                            root.put(i, jsonObject)
                        }
                    } catch (e: JSONException) {
                        // A malformed entry is logged and skipped while the loop continues with
                        // the next index.
                        e.printStackTrace()
                    }
                }
            }
            return root
        }

        // PPV related changes configure PPV related URLs
        fun addPpvConfig(sessionData: SessionDataManager, root: JSONArray): JSONArray {
            if (sessionData.isPpvEnabled() && !ItvEdgeManager.isM11) {
                for (i in 0 until root.length()) {
                    try {
                        // Entries without contentType throw and are skipped by the catch, so the
                        // search continues.
                        val jsonObject = root.getJSONObject(i)
                        val contentType = jsonObject.getString("contentType")
                        if (contentType.equals("LIVE_TV", ignoreCase = true)) {
                            jsonObject.put("children", "/api/content/list/live_ppv/2")
                            jsonObject.put("search", M10_SEARCH_LIVE_TV_PPV_URL)
                            root.put(i, jsonObject)
                            // Only the first LIVE_TV entry, matched case-insensitively, is
                            // redirected to the PPV list and search URLs.
                            break
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            return root
        }

        // PPV related changes
        fun addPpvChannels(
            sessionData: SessionDataManager,
            channellist: JSONArray?
        ): JSONArray? {
            if (channellist != null && sessionData.isPpvEnabled() && !ItvEdgeManager.isM11) {
                // The try wraps the whole loop, so the first entry lacking channelType or
                // contentId ends processing; entries before it keep their changes.
                try {
                    for (i in 0 until channellist.length()) {
                        val jsonObject = channellist.getJSONObject(i)
                        val channelType = jsonObject.getString("channelType")
                        if (channelType.equals("PPV", ignoreCase = true)) {
                            // contentId "abc" gives children
                            // "/api/content/list/tv_channel_ppv/abc".
                            val channelUrl = jsonObject.getString("contentId")
                            channellist.getJSONObject(i)
                                .put("children", "/api/content/list/tv_channel_ppv/$channelUrl")
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return channellist
        }

        // PPV related changes static functions for PPV related URLs
        fun getPpvLiveSeasonUrl(seasonUrl: String): String {
            var seasonUrl = seasonUrl
            if (!ItvEdgeManager.isM11) {
                // Substring replacement; a URL without the season path is returned unchanged.
                seasonUrl =
                    seasonUrl.replace("/api/content/item/season/", "/api/content/item/season_ppv/")
            }
            return seasonUrl
        }

        fun getPpvLiveEpisodeUrl(episodeUrl: String): String {
            var seriesUrl = episodeUrl
            if (!ItvEdgeManager.isM11) {
                // Same rule as for seasons, mapping the episode path to its PPV counterpart.
                seriesUrl = seriesUrl.replace(
                    "/api/content/item/episode/",
                    "/api/content/item/episode_ppv/"
                )
            }
            return seriesUrl
        }

        fun getPpvLiveSearchUrl(searchLiveTvUrl: String): String {
            var liveSearchString = searchLiveTvUrl
            // Only an exact match of the standard live search URL is redirected to the PPV search
            // endpoint.
            if (!ItvEdgeManager.isM11 && searchLiveTvUrl == "/api/content/search/tv_schedule") {
                liveSearchString = M10_SEARCH_LIVE_TV_PPV_URL
            }
            return liveSearchString
        }
    }
}

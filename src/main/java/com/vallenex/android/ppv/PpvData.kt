/*
 * Caches pay-per-view data for the session and runs the purchase and cancel flows against the edge
 * service. initializePpvData starts a promise that loads global info, the bought list and the PPV
 * channel records in that order; until the records load, channel lookups return null. Purchase and
 * cancel calls post to the edge manager and then add or remove the matching item in the local
 * bought list, so no full reload is needed, while resyncBoughtList rebuilds the list from the
 * server. Within this class, changes to the bought list and channel list are made while holding
 * lock, and getPpvList holds it while walking the list.
 */
package com.vallenex.android.ppv

import com.vallenex.android.ItvSession
import com.vallenex.android.PurchasePageItem
import com.vallenex.android.backoffice.AsqDataCollector
import com.vallenex.android.backoffice.tv.ItvGlobalInfoObject
import com.vallenex.android.backoffice.tv.ItvPpvBoughtObject
import com.vallenex.android.backoffice.tv.ItvTvAssetObject
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.EpgProgram
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.ppv.Ppv.PpvPurchaseTxnStatus
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class PpvData {

    companion object {
        /**
         * Request id passed to AsqDataCollector to fetch the channel records table that
         * loadAsqChannelData parses.
         */
        const val CHANNEL_RECORDS_INFO_ASQ_ID = "GetChannelRecords"
    }

    /**
     * One PPV channel record; both durations hold seconds, converted from the minutes in the
     * record row.
     */
    class ChannelInfo {
        var channelId: String? = null
        @JvmField
        var previewDuration: Int = 0
        @JvmField
        var impBuyDuration: Int = 0
        var previewMode: String? = null
    }

    private var ppvDataInitPromise: Promise<Void>? = null
    private var cbPpvDataInit: Promise.AbstractCallback<Void>? = null

    /**
     * Null until the channel records request first succeeds; after that each successful load
     * replaces it with a fresh list under lock.
     */
    private var channelInfoList: ArrayList<ChannelInfo>?= null

    /**
     * Guards ppvBoughtList and channelInfoList; it is internal, so code elsewhere in the module
     * can hold it too.
     */
    internal val lock = ReentrantLock()

    /**
     * Handle backoffice data
     */
    private var boGlobalInfoData = ItvGlobalInfoObject()
    /**
     * Local mirror of purchased events; the purchase and cancel flows add and remove items here
     * once the edge call has returned.
     */
    internal var ppvBoughtList = ItvPpvBoughtObject()

    fun initializePpvData() {
        // The steps run in order inside the promise: global info first, then the bought list under
        // the lock, then the channel records.
        ppvDataInitPromise = ItvSession.getInstance().makePromise("promiseInitializePpvData", SuspendCallable.create {
            boGlobalInfoData.invokeAsq()

            lock.lock()
            ppvBoughtList.invokeAsq()
            lock.unlock()

            loadAsqChannelData()

            Promise.VOID
        })
        // Both callbacks are empty, so a failed load shows up here only as data that stays
        // unfilled.
        cbPpvDataInit = object : Promise.AbstractCallback<Void?>() {
            override fun onArrival(result: Void?) {}
            override fun onError(cause: Exception) {}
        } as Promise.AbstractCallback<Void>
        ppvDataInitPromise!!.subscribe(cbPpvDataInit!!)
    }

    /**
     * Load PPV channel records info, including preview duration(minute), preview mode.
     */
    private suspend fun loadAsqChannelData() {
        val asqDataReceiver = AsqDataCollector()
        asqDataReceiver.invokeAsqRequest(CHANNEL_RECORDS_INFO_ASQ_ID)
        // When the request fails, channelInfoList keeps its previous value, which is null on the
        // first load.
        if (asqDataReceiver.isAsqStatus) {
            val rows = asqDataReceiver.numDataRows
            lock.lock()
            // The list is replaced, not appended to, so a reload drops channels that are no longer
            // PPV.
            channelInfoList = ArrayList()
            if (rows > 0) {
                for (j in 0 until rows) {
                    val ci = ChannelInfo()
                    val rowData = asqDataReceiver.getParsedRowData(j)
                    // Only rows whose column 1 equals PPV, ignoring case, are kept; columns 5, 6,
                    // 7 and 24 hold preview minutes, buy minutes, preview mode and channel id.
                    if ("PPV".equals(rowData[1], true)) {
                        ci.channelId = rowData[24].ifEmpty { "" }.toString()
                        // Minutes become seconds: "3" gives 180, and an empty cell gives 0.
                        ci.previewDuration = if (rowData[5].isEmpty()) 0 else rowData[5].toInt() * 60
                        ci.impBuyDuration = if (rowData[6].isEmpty()) 0 else rowData[6].toInt() * 60
                        ci.previewMode = rowData[7]
                        channelInfoList!!.add(ci)
                    }
                }
            }
            lock.unlock()
        }
    }

    /**
     * Returns a copy, so callers cannot change the cached entry; null if the records are not
     * loaded or nothing matches, and the first match wins when ids repeat.
     */
    fun getPpvAsqChannelInfo(channelId: String): ChannelInfo? {
        if (channelInfoList==null) return null
        lock.withLock {
            for (ci in channelInfoList!!) {
                if (ci.channelId == channelId) {
                    val ciCopy = ChannelInfo()
                    ciCopy.channelId = ci.channelId
                    ciCopy.previewDuration = ci.previewDuration
                    ciCopy.impBuyDuration = ci.impBuyDuration
                    ciCopy.previewMode = ci.previewMode
                    return ciCopy
                }
            }
        }
        return null
    }
    /**
     * Purchase flow
     */
    suspend fun resyncBoughtList(): Boolean {
        // The list is cleared before the request so old items are not merged with the reloaded
        // ones; the result is whatever invokeAsq reports.
        lock.lock()
        ppvBoughtList.clearData()
        val synced = ppvBoughtList.invokeAsq()
        lock.unlock()
        return synced
    }

    /**
     * Purchase flow
     * create data map object for ppv purchase post data( add contentId, price, channelNum, airDatetime)
     */
    fun preparePpvPostData(commonInfo: CommonInfo): Map<String, Any> {
        // Only an EpgProgram fills the map; any other item yields an empty map. airDatetime is in
        // seconds, so 1700000000000 ms becomes 1700000000.
        val ppvDataMap = mutableMapOf<String, Any>()
        val ppvItem = Ppv.getPpvItem(commonInfo)
        if (ppvItem is EpgProgram) {
            val prog = ppvItem
            val contentId = prog.programId
            ppvDataMap["contentId"] = contentId
            val price = prog.price
            ppvDataMap["price"] = price
            val channelNum = prog.channel.channelNumber
            ppvDataMap["channelNum"] = channelNum
            val airDatetime = prog.tvProgramUnit.startDateTime / 1000
            ppvDataMap["airDatetime"] = airDatetime
        }
        return ppvDataMap
    }

    /**
     * Purchase flow
     */
    fun purchasePpvSingleEvent(commonInfo: CommonInfo): Promise<PpvPurchaseTxnStatus> {
        // Purchase page items go through sendPurchaseFromPurchasePage and report success without
        // reading a response; all other items post the prepared map.
        return ItvSession.getInstance().makePromise("promisePurchaseSinglePpv", SuspendCallable.create {
            val edgeService = ItvSession.getInstance().edgeManager
            var ret = PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_UNKNOWN_ERROR

            val programItem: CommonInfo? = Ppv.getPpvItem(commonInfo)
            // handle PurchasePageItem
            if (commonInfo is PurchasePageItem) {
                edgeService!!.sendPurchaseFromPurchasePage(commonInfo)
                ret = PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_SUCCESS
                return@create Promise.forValue(ret)
            } else {
                // These zeros stay when the item is not a TvProgram, and are then stored as the
                // bought item's channel and duration.
                var channelIntNumber = 0
                var progDuration = 0
                if (programItem is TvProgram) {
                    val tvProgram = programItem
                    channelIntNumber = tvProgram.channel.getChannelIntNumber()
                    progDuration = tvProgram.duration
                }
                try {
                    val ppvPostDataMap = preparePpvPostData(commonInfo)

                    //POST to EDGE
                    val purchaseResponse =
                        edgeService!!.purchaseSinglePpvEvent(ppvPostDataMap) as JSONObject

                    var jsonPpvPurchaseObject: JSONObject? = null
                    // The purchase comes back under ppvPurchase or purchaseResult; if neither key
                    // is present, ret stays UNKNOWN_ERROR and nothing is stored.
                    if (purchaseResponse.has("ppvPurchase")) {
                        jsonPpvPurchaseObject = purchaseResponse.getJSONObject("ppvPurchase")
                    } else if (purchaseResponse.has("purchaseResult")) {
                        jsonPpvPurchaseObject = purchaseResponse.getJSONObject("purchaseResult")
                    }

                    if (jsonPpvPurchaseObject != null) {
                        // Builds the local record from the response plus the program's channel and
                        // duration, with transactionId 0 and an unknown play status.
                        val purchaseItem = ItvPpvBoughtObject.PpvBoughtItem()
                        purchaseItem.channelId = channelIntNumber
                        purchaseItem.programTime = jsonPpvPurchaseObject.getLong("airDatetime")
                        purchaseItem.transactionId = 0
                        purchaseItem.duration = progDuration
                        purchaseItem.rentId = jsonPpvPurchaseObject.getLong("rentId")
                        purchaseItem.content = jsonPpvPurchaseObject.getString("content")
                        purchaseItem.playStatus = ItvPpvBoughtObject.PpvPlayStatus.PPV_PLAY_STATUS_UNKNOWN
                        purchaseItem.share = jsonPpvPurchaseObject.getBoolean("share")

                        lock.lock()
                        ppvBoughtList.addItem(purchaseItem)
                        lock.unlock()
                        ret = PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_SUCCESS
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An edge HTTP 409 maps to LIMIT_EXCEEDED; any other failure, such as a
                    // missing JSON key, gives UNKNOWN_ERROR.
                    if (e is EdgeCommException) {
                        val eCode = e.responseCode
                        ret = if (eCode == 409) PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_ERROR_LIMIT_EXCEEDED else PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_UNKNOWN_ERROR
                    }
                }

                Promise.forValue(ret)
            }
        })
    }

    /**
     * create data map object for ppv cancel post data( add contentId, price, channelNum, airDatetime, rentId)
     */
    fun prepareCancelPpvPostData(commonInfo: CommonInfo): Map<String, Any> {
        val ppvDataMap = mutableMapOf<String, Any>()
        val ppvItem = Ppv.getPpvItem(commonInfo)
        // Returns an empty map when the event was never bought, matched by channel number and
        // start time in seconds.
        val purchasedItem = getPurchasedPpvItem(ppvItem)
            ?: return mapOf()
        if (ppvItem is EpgProgram) {
            val prog = ppvItem
            val contentId = prog.programId
            ppvDataMap["contentId"] = contentId
            val price = prog.price
            ppvDataMap["price"] = price
            val channelNum = prog.channel.channelNumber
            ppvDataMap["channelNum"] = channelNum
            val airDatetime = prog.tvProgramUnit.startDateTime / 1000
            ppvDataMap["airDatetime"] = airDatetime
            // rentId is sent as a string, unlike the other values.
            ppvDataMap["rentId"] = purchasedItem.rentId.toString()
        }
        return ppvDataMap
    }

    /**
     * Cancel flow
     */
    fun cancelPpvSingleEvent(commonInfo: CommonInfo): Promise<Boolean> {
        return ItvSession.getInstance().makePromise("promiseCancelPpvSingleEvent", SuspendCallable.create {
            // The post is made even when the map is empty; if it throws, false is returned and the
            // local item is kept.
            val cancelPpvPostData = prepareCancelPpvPostData(commonInfo)
            //POST to EDGE
            try {
                val edgeService = ItvSession.getInstance().edgeManager
                edgeService!!.cancelSinglePpvEvent(cancelPpvPostData)
            } catch (e: Exception) {
                e.printStackTrace()
                return@create Promise.forValue(false)
            }
            try {
                // Looks up with commonInfo itself rather than Ppv.getPpvItem(commonInfo); if
                // nothing matches, the call still reports true.
                val itemToBeDeleted = getPurchasedPpvItem(commonInfo)
                if (itemToBeDeleted != null) {
                    lock.lock()
                    ppvBoughtList.deleteItem(itemToBeDeleted)
                    lock.unlock()
                }
                Promise.forValue(true)
            } catch (e: Exception) {
                e.printStackTrace()
                Promise.forValue(false)
            }
        })
    }

    /**
     * Matches on channel int number and start time in seconds and returns the first hit;
     * non-TvProgram input searches for channel 0 at time 0.
     */
    fun getPurchasedPpvItem(ppvProgram: CommonInfo?): ItvPpvBoughtObject.PpvBoughtItem? {
        var channelIdToCancel = 0
        var programTime: Long = 0
        if (ppvProgram is TvProgram) {
            channelIdToCancel = ppvProgram.channel.getChannelIntNumber()
            programTime = ppvProgram.getStartDateTime() / 1000
        }
        val ppvBoughtList = ppvBoughtList.getPpvBoughtList()
        if (ppvBoughtList != null) {
            for (item in ppvBoughtList) {
                if (item.programTime == programTime && item.channelId == channelIdToCancel) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Returns EPG assets for bought events whose program has not yet ended.
     */
    suspend fun getPpvList(): List<CommonInfo> {
        val epgDataManager = ItvSession.getInstance().epg
        val result = mutableListOf<CommonInfo>()

        lock.lock()
        val ppvBoughtList = ppvBoughtList.getPpvBoughtList()
        if (ppvBoughtList == null) {
            lock.unlock()
            return result
        } else {

            for (ppv in ppvBoughtList) {
                try {
                    val now = System.currentTimeMillis()
                    val channel = epgDataManager!!.findChannelByNumber(ppv.channelId)
                    // Queries 10 seconds past the bought start so the time falls inside that
                    // program: programTime 1700000000 queries 1700000010000 ms.
                    val asset =
                        epgDataManager.getTvAssetObject(channel, (ppv.programTime + 10) * 1000)

                    // Check if current asset contains the bought PPV asset and the purchase event is still available to watch.
                    if (asset == null) continue

                    val purchaseStart = ppv.programTime * 1000L
                    // Keeps the asset when the bought start lies within its span and it has not
                    // ended; with asset 1000 to 5000 ms, start 1000 and now 4000, it is kept.
                    if (purchaseStart >= asset.startDateTime && purchaseStart <= asset.endDateTime && now < asset.endDateTime) {
                        result.add(asset)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        lock.unlock()
        return result
    }

}

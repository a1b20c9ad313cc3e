/*
 * Keeps a client-side list of bought pay-per-view programs, loaded through the inherited
 * data-collector request and kept sorted by program start time. invokeAsq must succeed once before
 * addItem or isPpvProgramPurchased are called, because until then the list is null and those
 * methods dereference it with !!. deleteItem and the getters accept the null list. addItem and
 * deleteItem identify an entry by channel, start time and rent id together, while the purchase
 * check matches on channel and start time only.
 */
package com.vallenex.android.backoffice.tv

import com.vallenex.android.backoffice.AsqDataCollector

class ItvPpvBoughtObject : AsqDataCollector() {

    private var boughtPpvList: MutableList<PpvBoughtItem>? = null
    /**
     * Orders items by ascending programTime; items with equal start times keep their relative
     * order because sortWith is stable.
     */
    private val compProgramStartTime = Comparator<PpvBoughtItem> { item1, item2 ->
        item1.programTime.compareTo(item2.programTime)
    }

    class PpvBoughtItem {
        var channelId: Int = 0
        var programTime: Long = 0
        var playStatus: PpvPlayStatus? = null
        var rentId: Long = 0
        var transactionId: Long = 0
        public var duration: Int = 0
        public var share: Boolean = false
        public var content: String? = null
    }

    enum class PpvPlayStatus {
        PPV_PLAY_STATUS_UNKNOWN,
        PPV_PLAY_STATUS_SUCCESS,
        PPV_PLAY_STATUS_FAILED;

        companion object {

            /**
             * Matching ignores case, so "y" or "Y" gives SUCCESS, "n" or "N" gives FAILED, and any
             * other text gives UNKNOWN.
             */
            fun getPpvStatus(ppvStatus: String): PpvPlayStatus {
                if (ppvStatus.compareTo("Y", ignoreCase = true) == 0) {
                    return PPV_PLAY_STATUS_SUCCESS
                }
                return if (ppvStatus.compareTo("N", ignoreCase = true) == 0) {
                    PPV_PLAY_STATUS_FAILED
                } else PPV_PLAY_STATUS_UNKNOWN
            }
        }
    }

    /**
     * Returns false without changing anything when an entry with the same start time, channel and
     * rent id already exists. Otherwise it appends the item and re-sorts, so the list stays
     * ordered by start time.
     */
    fun addItem(item: PpvBoughtItem): Boolean {
        for (i in boughtPpvList!!.indices) {
            val oneItem = boughtPpvList!![i]
            if (oneItem.programTime == item.programTime
                && oneItem.channelId == item.channelId
                && oneItem.rentId == item.rentId
            ) {
                return false
            }
        }

        boughtPpvList!!.add(item)
        boughtPpvList!!.sortWith(compProgramStartTime)

        return true
    }

    fun deleteItem(item: PpvBoughtItem): Boolean {
        var i = 0
        // Stops at the first entry matching start time, channel and rent id; when nothing matches,
        // i ends equal to size and the check below returns false.
        while (boughtPpvList != null && i < boughtPpvList!!.size) {
            val oneItem = boughtPpvList!![i]
            if (oneItem.programTime == item.programTime
                && oneItem.channelId == item.channelId
                && oneItem.rentId == item.rentId
            ) {
                break
            }
            i++
        }
        if (boughtPpvList != null && i < boughtPpvList!!.size) {
            boughtPpvList!!.removeAt(i)
            return true
        }
        return false
    }

    /**
     * A failed request leaves the previous list untouched and the method returns false.
     */
    suspend fun invokeAsq(): Boolean {
        invokeAsqRequest(BOUGHT_PPV_ASQ_ID)

        if (isAsqStatus) {
            val numRows = numDataRows

            // A fresh list replaces the old one only after a successful request, so rows from an
            // earlier load are dropped rather than merged.
            boughtPpvList = ArrayList()

            if (numRows > 0) {
                for (i in 0 until numRows) {
                    val ppvItem = PpvBoughtItem()
                    val rowData = getParsedRowData(i)
                    // Rows with fewer than eight fields are skipped, and only fields 0 to 5 are
                    // read. A non-numeric value in fields 0 to 4 throws NumberFormatException out
                    // of this method, leaving a partly filled list.
                    if (rowData.size >= 8) {
                        ppvItem.channelId = rowData[0].toInt()
                        ppvItem.programTime = rowData[1].toLong()
                        ppvItem.duration = rowData[2].toInt()
                        ppvItem.rentId = rowData[3].toLong()
                        ppvItem.transactionId = rowData[4].toLong()

                        ppvItem.playStatus = PpvPlayStatus.getPpvStatus(rowData[5])

                        boughtPpvList!!.add(ppvItem)
                    }
                }
            }

            if (boughtPpvList!!.size > 0) {
                boughtPpvList!!.sortWith(compProgramStartTime)
            }
        }

        return isAsqStatus
    }

    fun getNumPpvBoughtItems(): Int {
        return boughtPpvList?.size ?: 0
    }

    /**
     * Gets the list of bought PPV items.
     *
     * @return the bought PPV items, or null if not loaded yet
     */
    fun getPpvBoughtList(): List<PpvBoughtItem>? {
        // Returns the same list instance that addItem and deleteItem modify, not a copy.
        return boughtPpvList
    }

    /**
     * Checks whether the program has been purchased.
     *
     * @param channelId The channel associated with the program
     * @param programTime The start time of the program
     */
    fun isPpvProgramPurchased(channelId: Int, programTime: Long): Boolean {
        // Unlike addItem, rentId is not compared, so any rental of that program on that channel
        // counts as a purchase.
        for (ban in boughtPpvList!!) {
            if (ban.channelId == channelId && ban.programTime == programTime) {
                return true
            }
        }
        return false
    }

    companion object {
        const val TAG = "ItvPpvBoughtObject"
        const val BOUGHT_PPV_ASQ_ID = "GetBoughtPPV"
    }

}

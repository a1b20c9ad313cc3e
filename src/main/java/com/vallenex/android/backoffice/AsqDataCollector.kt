package com.vallenex.android.backoffice

import com.vallenex.android.ItvSession
import com.vallenex.android.utils.ItvLog

/**
 * Class responsible for requesting ASQ data from edge manager and give access to ASQ data
 * HeaderData and data portion of ASQ response are parsed and can be retrieved via functions
 */
open class AsqDataCollector {
    private var asqTitle = ""
    private var version = ""
    var isAsqStatus = false
        private set
    private var nResults = 0
    private var nCol = 0
    private var nRow = 0
    private var size = 0
    private var maxRowSize = 0
    private var asqDataList = arrayOf<String?>()

    /**
     * Extract data portion of response and assign to asqDataList[]
     */
    private fun extractAsqDataPortion(asqResponse: String): Boolean {
        // The header occupies lines 0 to 7 and data rows start at line 8, so a response needs at
        // least 9 lines to carry any row. Line 5 holds the declared row count.
        val lines = asqResponse.split("\n").toTypedArray()
        asqDataList = arrayOf()
        if (lines.size >= 9) {
            val temp = lines[5].split("=").toTypedArray()
            if (temp.size >= 2) {
                // The declared count is capped at the lines actually present, so "nRow=10" with
                // only 3 data lines yields 3 rows. A non-numeric count throws
                // NumberFormatException.
                val nRows = minOf(temp[1].toInt(), lines.size - 8)
                if (nRows > 0) {
                    // The previous data is always cleared first. When no row is read the list
                    // stays empty.
                    asqDataList = arrayOfNulls(nRows)
                    for (i in 0 until nRows) {
                        asqDataList[i] = lines[i + 8]
                    }
                }
            }
        }
        return true
    }

    /**
     * Parse and store header section of response
     */
    private fun extractAsqHeaderData(asqResponse: String): Boolean {
        val lines = asqResponse.split("\n").toTypedArray()

        // Parse Title
        asqTitle = ""
        if (lines.isNotEmpty()) {
            // The argument is a plain string, not a regex, so only the literal sequence "[<>]"
            // splits the line.
            val temp = lines[0].split("[<>]").toTypedArray()
            if (temp.size >= 2) {
                asqTitle = temp[1]
            }
        }

        // Parse Version
        version = ""
        if (lines.size >= 2) {
            val temp = lines[1].split("=").toTypedArray()
            if (temp.size >= 2) {
                version = temp[1]
            }
        }

        // Parse Status
        isAsqStatus = false
        if (lines.size >= 3) {
            val temp = lines[2].split("=").toTypedArray()
            if (temp.size >= 2) {
                // The status is true only for an exact, case-sensitive "pass" after the first '='.
                isAsqStatus = temp[1].compareTo("pass") == 0
            }
        }

        // Parse Number of results
        nResults = 0
        if (lines.size >= 4) {
            val temp = lines[3].split("=").toTypedArray()
            if (temp.size >= 2) {
                nResults = temp[1].toInt()
            }
        }

        // Parse Number of columns
        nCol = 0
        if (lines.size >= 5) {
            val temp = lines[4].split("=").toTypedArray()
            if (temp.size >= 2) {
                nCol = temp[1].toInt()
            }
        }

        // Parse number or rows
        nRow = 0
        if (lines.size >= 6) {
            val temp = lines[5].split("=").toTypedArray()
            if (temp.size >= 2) {
                nRow = temp[1].toInt()
            }
        }

        // Parse Size
        size = 0
        if (lines.size >= 7) {
            val temp = lines[6].split("=").toTypedArray()
            if (temp.size >= 2) {
                size = temp[1].toInt()
            }
        }

        // Parse Max Row size
        maxRowSize = 0
        // This reads line 6, the same line as size, so maxRowSize always equals size.
        if (lines.size >= 7) {
            val temp = lines[6].split("=").toTypedArray()
            if (temp.size >= 2) {
                maxRowSize = temp[1].toInt()
            }
        }
        return true
    }

    /**
     * Data Functions
     */
    // Get data row at index
    fun getDataRow(rowIndex: Int): String? {
        // A negative rowIndex passes this check and throws. A missing row returns "" rather than
        // null.
        return if (asqDataList.size > rowIndex) {
            asqDataList[rowIndex]
        } else {
            ""
        }
    }

    // Get total number of data rows acquired
    val numDataRows: Int
        get() = asqDataList.size

    // Get Parsed rows based on separators
    fun getParsedRowData(rowIndex: Int): Array<String> {
        var result = arrayOf<String>()
        if (asqDataList.size > rowIndex) {
            val dataRow = asqDataList[rowIndex]!!
            // The text before the first '|' is dropped, so "id|a|b" yields ["a", "b"]. With limit
            // 0, trailing empty items are removed.
            val dataResult = SEPARATOR.split(dataRow, 2).toTypedArray()
            if (dataResult.size > 1) {
                result = SEPARATOR.split(dataResult[1], 0).toTypedArray()
            }
        }
        return result
    }

    // Parse a Specific Row data and return the item at index
    fun getItemFromRowData(rowIndex: Int, itemIndex: Int): String {
        if (asqDataList.size > rowIndex) {
            val dataRow = asqDataList[rowIndex]!!
            val dataResult = SEPARATOR.split(dataRow, 2).toTypedArray()
            if (dataResult.size > 1) {
                val result = SEPARATOR.split(dataResult[1], 0).toTypedArray()
                if (result.size > itemIndex) {
                    return result[itemIndex]
                }
            }
        }
        return ""
    }

    // Clear Data
    fun clearData() {
        asqDataList = arrayOf()
    }

    /**
     * Invoke ASQ request and collect the response and process it
     */
    suspend fun invokeAsqRequest(asqId: String?) {
        // Both the edge manager and asqId must be non-null, or this throws NullPointerException.
        val edgeMgr = ItvSession.getInstance().getEdgeManager()
        val data = edgeMgr!!.getAsqData(asqId!!)
        if (data.isNotEmpty()) {
            ItvLog.d(TAG, "invokeAsqRequest : ASQ Data received:$data")
            // The header is parsed before the data portion. An empty response leaves all earlier
            // values untouched.
            extractAsqHeaderData(data)
            extractAsqDataPortion(data)
        } else {
            ItvLog.d(TAG, "invokeAsqRequest : No ASQ Data received:")
        }
    }

    companion object {
        private const val TAG = "AsqDataCollector"

        // Characters used as separator of data items
        private val SEPARATOR = Regex("\\|")
    }
}

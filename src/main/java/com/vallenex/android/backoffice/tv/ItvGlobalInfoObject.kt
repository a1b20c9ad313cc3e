/*
 * Runs the GetGlobalInfo query through the AsqDataCollector base and derives one flag from the
 * first result row: whether pay-per-view is deployed.
 */
package com.vallenex.android.backoffice.tv

import com.vallenex.android.backoffice.AsqDataCollector

class ItvGlobalInfoObject : AsqDataCollector() {


    suspend fun invokeAsq(): Boolean {
        invokeAsqRequest(GLOBAL_INFO_ASQ_ID)

        if (isAsqStatus) {
            // Only a value of Y, in any case, sets the flag true; a failed query leaves it
            // unchanged.
            isPpvDeployed = "Y".equals(
                getItemFromRowData(
                    0,
                    ASQ_GBLINFO_PPV_DEPLOYED_INDEX
                ),
                ignoreCase = true
            )
            return true
        }
        return false
    }

    var isPpvDeployed: Boolean = false


    companion object {
        const val TAG = "ItvGlobalInfoObject"
        const val GLOBAL_INFO_ASQ_ID = "GetGlobalInfo"

        var ASQ_GBLINFO_PPV_DEPLOYED_INDEX = 26
    }

}

/*
 * Holds the VOD root object that concrete data managers share, and decides whether an item must be
 * bought before it can be watched. The constructor takes the root from the edge manager and throws
 * InstantiationException when there is none, so a subclass is never built without one. cleanup
 * releases the root and resync takes another manager's root. needPurchase applies its checks in
 * order: app-handled VOD assets, then the PPV status of programs and channels, then the
 * Purchasable flag.
 */
package com.vallenex.android.backoffice.vod

import com.vallenex.android.AbsDataManager
import com.vallenex.android.ItvRootObject
import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.Purchasable
import com.vallenex.android.interfaces.TvChannel
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.ppv.Ppv
import kotlin.jvm.JvmStatic

/**
 * Base class for Data Managers working on the "VOD" root object
 */
abstract class VodDataManager @Throws(InstantiationException::class) constructor(itvSession: ItvSession, edgeManager: ItvEdgeManager) : AbsDataManager(itvSession, edgeManager) {

    /**
     * Set non-null at construction; nullable only so cleanup can drop it.
     */
    var root: ItvRootObject? = edgeManager.getRoot(ItvObjectType.VOD) ?: throw InstantiationException("Could not find VOD root object")

    public override fun cleanup() {
        root = null
    }
    /**
     * Shares the other manager's root reference instead of fetching it again, so a source that was
     * already cleaned up passes on null.
     */
    fun resync(vodDataManager: VodDataManager) {
        root = vodDataManager.root
    }

    companion object {
        private val TAG = VodDataManager::class.simpleName

        @JvmStatic
        fun needPurchase(commonInfo: CommonInfo): Boolean {
            // Check for app match (protocol or third party)
            if (commonInfo is ItvVodAssetObject &&
                (commonInfo.hasAppProtocolResource() || commonInfo.hasThirdPartyAppMatch())) {
                // An asset opened through an app protocol resource or a third-party app never
                // needs purchase here, even if it is also Purchasable.
                return false
            }
            return when (commonInfo) {
                 is TvProgram,
                 is TvChannel -> {
                    // A program or channel needs purchase only when its PPV status is none of the
                    // four watchable states listed below; any other status falls to else and
                    // returns true.
                    when(ItvSession.getInstance().ppvController.getPpvItemStatus(commonInfo)){
                        Ppv.PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM,
                        Ppv.PpvItemStatus.PPV_ITEM_PURCHASED,
                        Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW,
                        Ppv.PpvItemStatus.PPV_ITEM_FREE_TO_WATCH ->
                            false
                        else -> true
                    }
                }
                is Purchasable ->  !(commonInfo).isPurchased
                else ->  false
            }
        }
    }
}

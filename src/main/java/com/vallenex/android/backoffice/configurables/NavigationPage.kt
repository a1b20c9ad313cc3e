/*
 * Models one navigation page: its id, localized names, active flag, optional purchase item and
 * stripes. The public constructor takes stripes that are already built, as the M11 path does. The
 * companion parse builds a page from CMS JSON in two steps: the private constructor sets every
 * field but stripes, and the private parse fills stripes. Smart highlight live stripes are kept
 * only when the account has that feature, and other stripes go through Stripe.expandDynamic.
 */
package com.vallenex.android.backoffice.configurables

import androidx.collection.ArrayMap

import com.vallenex.android.ItvSession
import com.vallenex.android.PurchasePageItem
import com.vallenex.android.backoffice.vod.VodStorefrontManager
import com.vallenex.android.remotescheduler.NdvrQuotaParent
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.UIUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NavigationPage {

    /**
     * Pages built here are always active.
     */
    constructor(
        id: String,
        names: ArrayMap<String, String>?,
        titleRes: Int,
        stripes: List<Stripe>,
        purchasePageItem: PurchasePageItem?
    ) {
        isActive = true
        this.id = id
        this.names = names
        this.titleRes = titleRes
        this.stripes = stripes
        this.purchasePageItem = purchasePageItem
    }

    var names: Map<String, String?>?
        private set
    val isActive: Boolean
    @JvmField
    val id: String
    private val titleRes: Int
    @JvmField
    val purchasePageItem: PurchasePageItem?

    lateinit var stripes: List<Stripe>

    /**
     * A titles array takes precedence over navItemName, and a missing active flag means active;
     * stripes stays unset until parse runs, so reading it before then throws.
     */
    private constructor(
        cms: JSONObject,
        navItemName: Map<String, String?>?,
        itvSession: ItvSession
    ) {
        names =
            if (null != cms.optJSONArray("titles")) ConfigurationManager.getStringsForLocales(cms.getJSONArray("titles")) else navItemName
        id = cms.getString("id")
        isActive = cms.optBoolean("active", true)
        titleRes = -1
        // Uses the names assigned just above, so that assignment must come first.
        purchasePageItem =
            if (cms.has("enableBuy")) PurchasePageItem.parse(cms, names, itvSession) else null
    }

    val title: String
        get() = UIUtils.getStringForCurrentLocale(
            names
        )

    fun setNames(names: ArrayMap<String, String>?) {
        this.names = names
    }

    fun invalidateChildren() {
        for (stripe in stripes) {
            stripe.category.invalidateChildren()
        }
    }

    // TODO: Verify if it's necessary any longer
    val isRecordingsPage: Boolean
        get() = stripes.any { it.category is NdvrQuotaParent }

    @Throws(JSONException::class)
    private suspend fun parse(cms: JSONObject, itvSession: ItvSession) {
        // Without a stripes array the page gets an empty stripe list.
        val stripesJson = cms.optJSONArray("stripes") ?: JSONArray()
        val filtered: MutableList<Stripe> = mutableListOf()
        for (index in 0 until stripesJson.length()) {
            // Entries without a stripe object, and stripes that parse to null, are skipped.
            val stripeJson = stripesJson.getJSONObject(index).optJSONObject("stripe") ?: continue
            Stripe.parseStripe(stripeJson, itvSession, null)?.let {
                if (VodStorefrontManager.isSmartHighlightLiveStripe(it)) {
                    // Reads session data from the ItvSession singleton rather than the itvSession
                    // argument; !! throws if that data is null.
                    val sessionData = ItvSession.getInstance().sessionData!!
                    // Check the smart highlights feature on account level
                    if (sessionData.hasSmartHighlights()) {
                        filtered.add(it)
                        ItvLog.i("NavigationPage", "SmartHighlight Live: Add stripe ->" + it.title)
                    } else {
                        ItvLog.i(
                            "NavigationPage",
                            "SmartHighlight Live: Remove stripe ->" + it.title + " since smart highlight feature not added in account level"
                        )
                    }
                } else {
                    filtered.addAll(Stripe.expandDynamic(it))
                }
            }

        }
        // Assigned only after the loop, so a JSONException partway through leaves stripes unset
        // and propagates to the caller.
        stripes = filtered
    }

    companion object {
        private const val TAG = "NavigationPage"
        suspend fun parse(
            cms: JSONObject,
            navItemName: Map<String, String?>?,
            itvSession: ItvSession
        ): NavigationPage {
            val page = NavigationPage(
                cms, navItemName, itvSession
            )
            // Must follow construction: until this returns, the page has no stripes.
            page.parse(cms, itvSession)
            return page
        }
    }

}

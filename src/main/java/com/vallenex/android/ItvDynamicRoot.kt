/*
 * Loads a list of categories with one shared request and spreads it over a fixed number of slots,
 * each with its own stripe. Each slot pages through DynamicPageFactory, which awaits the root's
 * promise, takes the entry at the slot's index and copies its uri and title into the slot. Slots
 * take their expiry from the root, which holds the cached promise and its response time.
 */
package com.vallenex.android

import androidx.collection.ArrayMap
import com.vallenex.android.backoffice.configurables.M11ParentObject
import com.vallenex.android.backoffice.configurables.Stripe
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.UIUtils
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import com.vallenex.android.utils.async.SyncAdapter
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray

class ItvDynamicRoot(
    private val session: ItvSession,
    children: String,
    private val rootTitle: String,
    private val expireTimeThreshold: Long,
    private val maxStripes: Int,
    private val input: Map<String, Any?> = mapOf()
) : ItvPresetObject(children, 0),Stripe.Holder {

    override var stripe = Stripe.Builder(this, "").build()

    override fun getTitle(): String = rootTitle
    private val childSlots = mutableListOf<ChildSlot>()

    val childStripes by lazy { getChildSlots().map { it.childStripe } }

    val targetPageId: String get() = "page-$uri"

    private var mDynamicPromise: Promise<JSONArray>? = null
    /**
     * Zero means no response yet; promiseTarget skips the expiry check then, so a request still
     * running is not replaced.
     */
    private var mDynamicResponseTime: Long = 0L

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    // Fills the slot list up to maxStripes on first access
    private fun getChildSlots(): List<ChildSlot> {
        if(childSlots.size < maxStripes)
            for (i in 0 until maxStripes)
                childSlots.add(ChildSlot(this, i))
        return childSlots
    }

    fun promiseTarget(): Promise<JSONArray> {
        // && binds tighter than ||, so a new promise is made when none exists, or when a response
        // has arrived and expired.
        if(mDynamicPromise == null || mDynamicResponseTime > 0 && isExpired(mDynamicResponseTime)) {
            // The promise is cached, so every caller shares one request; it is replaced once the
            // expire threshold has passed since its response.
            mDynamicResponseTime = 0L
            mDynamicPromise = session.makePromise("ItvDynamicRoot:'$title'", SuspendCallable.create {
                val target = resolveTarget()
                // Stamped only after resolveTarget returns, so a failed request leaves the time at
                // zero.
                mDynamicResponseTime = System.currentTimeMillis()
                Promise.forValue(target)
            })
        }
        // A failed request is not kept, so the next call asks again.
        mDynamicPromise!!.forgetResult(Promise.Amnesia.FAILURES_ONLY)
        return mDynamicPromise!!
    }

    suspend fun resolveTarget(): JSONArray {
        ItvLog.d(TAG, "BEGIN resolveTarget() (maxStripes: %d) (root: %s)", maxStripes, title)
        // Copied so the constructor map is not changed; restricted is forced to false over any
        // value in it.
        val input = HashMap<String, Any?>()
        input.putAll(this.input)
        input["restricted"] = false
        return session.edgeManager!!.suspendListByUrlContent(this.children, input)
    }

    override fun isExpired(responseTime: Long): Boolean {
        // Strictly later: with responseTime 1000 and threshold 500, the result turns true only
        // after 1500.
        return System.currentTimeMillis() > responseTime + expireTimeThreshold
    }

    override fun showContentInRecommendations(): Boolean {
        return false
    }

    //region ChildSlot class definition
    class ChildSlot(val dynamicRoot: ItvDynamicRoot, val index: Int) : ItvParentObject(), M11ParentObject {
        /**
         * Derived from the root stripe id, so root id home and index 2 give home_2.
         */
        private val newStripeId = "${dynamicRoot.stripe.id}_$index"
        val childStripe: Stripe = Stripe.Builder(dynamicRoot.stripe, newStripeId).category(this).build()

        val isInvalid: Boolean get() = uri == INDEX_OUT_OF_BOUNDS

        @Throws(CloneNotSupportedException::class)
        override fun clone(): Any {
            return super.clone()
        }

        /**
         * A slot past the end of the list reports no expiry; other slots follow the root's
         * threshold.
         */
        override fun isExpired(responseTime: Long): Boolean {
            if (isInvalid)
                return false
            return dynamicRoot.isExpired(responseTime)
        }

        override val input: Map<String, Any?> get() = emptyMap()

        override fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> = DynamicPageFactory(this, dynamicRoot.session)

        override val dataSourceType: String
            get() = "vod_dynamic_list"
    }
    //endregion

    companion object {
        private const val TAG = "ItvDynamicRoot"
        const val INDEX_OUT_OF_BOUNDS = "INDEX_OUT_OF_BOUNDS"
    }
}

/**
 * Pages the category that the dynamic list holds at the slot's index: the slot and its stripe take
 * that category's uri and title, then the slot pages it like any category. A slot past the end of the list is
 * marked invalid and stays empty.
 */
class DynamicPageFactory(private val slot: ItvDynamicRoot.ChildSlot, session: ItvSession) :
    PagerPromise.CategoryPageFactory(session, slot) {

    @Throws(Throwable::class)
    override suspend fun suspendGetPage(
        page: Int,
        pageSize: Int,
        currentContent: List<CommonInfo>?,
        skippedItemsCount: AtomicInteger
    ): List<CommonInfo> {
        skippedItemsCount.set(0)
        // A null result counts as an empty list, so every slot becomes invalid.
        val lists = SyncAdapter.suspendValueForPromise(slot.dynamicRoot.promiseTarget()) ?: JSONArray()
        // With three entries, indexes 0 to 2 are kept and index 3 is marked invalid.
        if (slot.index >= lists.length()) {
            slot.uri = ItvDynamicRoot.INDEX_OUT_OF_BOUNDS
            return emptyList()
        }
        // Wrapped in an array to reuse the list parser; an entry that is not a parent object gives
        // an empty page and leaves the slot's uri unchanged.
        val entry = ItvList<CommonInfo>().parseFromJSONArray(JSONArray().put(lists.getJSONObject(slot.index)))
            .firstOrNull() as? ItvParentObject ?: return emptyList()
        slot.uri = entry.uri
        slot.title = entry.title
        // Replaces all titles with one entry for the current language.
        slot.childStripe.titles = ArrayMap<String, String>().apply { put(UIUtils.getCurrentLanguageCode(), entry.title) }
        return PagerPromise.suspendGetPage(session, entry, filterRestricted, page, pageSize)
    }
}

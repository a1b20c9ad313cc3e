/*
 * Presents an ad banner as a storefront category whose pager, once the ad's button target
 * resolves, yields a one-item page holding the ad itself. promiseTarget runs resolveTarget inside
 * a session promise, and the pager waits on that promise. resolveTarget chooses its result from
 * the stripe button's targetType, so stripe must be set before any paging. getImageUrl builds a
 * resized PNG address for imageId through the session's edge manager.
 */
package com.vallenex.android

import com.vallenex.android.backoffice.configurables.Stripe
import com.vallenex.android.backoffice.vod.VodStorefrontManager
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import java.util.concurrent.atomic.AtomicInteger

class ItvPageAd(children: String?, private val imageId: String) :
    VodStorefrontManager.VodStorefrontCategoryStripe(children, -1, VodStorefrontManager.StripeType.AD_BANNER),
    Stripe.Holder {

    override var stripe: Stripe = Stripe.Builder(this, "").build()

    public override fun clone(): Any = super.clone()

    override fun getUri(): String = children

    override fun hasOwnImage(): Boolean = true

    override fun showContentInRecommendations(): Boolean = false

    override fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> {
        return object : PagerPromise.PageFactory<List<CommonInfo>> {
            override fun getState(lastRequestedTime: Long): Any = true
            override fun size(data: List<CommonInfo>): Int = data.size
            override fun accumulate(
                pageData: List<CommonInfo>,
                collected: List<CommonInfo>
            ): List<CommonInfo> = collected

            override fun getNextPagePromise(
                pager: PagerPromise<out List<CommonInfo>>,
                page: Int,
                pageSize: Int,
                currentContent: List<CommonInfo>?,
                skippedItemsCount: AtomicInteger
            ): Promise<List<CommonInfo>> {
                // The resolved target value is dropped and only gates the page, so a rejected
                // target promise leaves the page unfilled.
                return promiseTarget().then {
                    val list = mutableListOf<CommonInfo>()
                    list.add(this@ItvPageAd)
                    list
                }
            }
        }
    }

    /**
     * For example, getImageUrl(320, 180) asks the resizer for a 320x180 PNG of imageId; with no
     * edge manager the result is an empty string, and a null resizer result throws.
     */
    fun getImageUrl(width: Int, height: Int): String {
        return ItvSession.getInstance().edgeManager?.run {
            this.makeNewImageResizerUrl(
                width = width, height = height,
                fill = null, imageId = imageId,
                tag = emptyList(), filter = emptyList(), format = "png"
            )!!
        } ?: ""
    }

    fun promiseTarget(): Promise<Any?> {
        val session = ItvSession.getInstance()
        // The label carries the title to identify this promise, and resolveTarget's result is
        // wrapped as an already resolved promise.
        return session.makePromise("ItvPageAd '$title'", SuspendCallable.create {
            Promise.forValue(
                resolveTarget(session)
            )
        })
    }

    private suspend fun resolveTarget(session: ItvSession): Any? {
        ItvLog.d(
            TAG,
            "BEGIN resolveTarget() (targetType: %d) (stripe.button.targetObjectId: %s)",
            stripe.button.targetType,
            stripe.button.targetObjectId
        )

        // Types -1, 1, 2, 5 and 6 need no lookup and resolve to the stripe itself.
        return when (stripe.button.targetType) {
            -1, 1, 2, 5, 6 -> {
                // my work here is done
                stripe
            }
            3 -> {
                // resolves to a promise of the stripe, or of null if the target page lookup fails
                session.configurationsManager!!.run {
                    promisePage(stripe.button.targetObjectId!!)
                        .then({
                            it ?: throw RuntimeException("Throw away Page Ad with missing target page: ${stripe.title}")
                            stripe
                        }, { Promise.forValue<Any?>(null) })
                }
            }
            4 -> {
                session.edgeManager!!.run {
                    // targetObjectId names another stripe whose JSON is fetched and parsed, and
                    // the parsed stripe becomes the target.
                    val stripeJson = getStripe(stripe.button.targetObjectId!!)
                    Stripe.parseStripeExceptional(stripeJson, session, null)
                }
            }
            8 -> {
                // Requests page 0 with size 1 from this category under the current parental lock
                // state; indexing [0] throws if that page is empty.
                val secondAdVod = PagerPromise.suspendGetPage(session, this, session.parental!!.isLocked, 0, 1)[0]
                secondAdVod
            }
            else -> {
                // Same single-item lookup as type 8.
                val vodDetails = PagerPromise.suspendGetPage(session, this, session.parental!!.isLocked, 0, 1)[0]
                vodDetails
            }
        }
    }

    companion object {
        private const val TAG = "ItvPageAd"
    }
}

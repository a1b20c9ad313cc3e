/*
 * Models one entry of a configured stripe and builds it from backoffice JSON. The companion parse
 * reads titles, id, target kind and poster image id into a Builder, then attaches a promise for
 * what the entry opens, and calls build last. Page, epg and campaign targets are resolved during
 * parsing. Stripe and application targets are wrapped in session promises that run on demand.
 * Callers reach that promise through promiseTarget.
 */
package com.vallenex.android.backoffice.configurables

import androidx.collection.ArrayMap
import com.vallenex.android.ItvCommonObject
import com.vallenex.android.ItvPageAd
import com.vallenex.android.ItvSession
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.UIUtils
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class StripeItem(val id: String, private val targetPromise: Promise<Any>?, private val imageId: String?,
                                      val titles: ArrayMap<String, String>?, private val stripeItemTarget: StripeItemTarget) : ItvCommonObject(ItvObjectType.CATEGORY) {
    enum class StripeItemTarget {application, campaign, epg, page, stripe }
    /**
     * The base class uri is set to the same id that getUri returns.
     */
    init {
        uri = id
    }

    override fun getTitle(): String {
        return UIUtils.getStringForCurrentLocale(titles)
    }

    override fun getUri(): String? {
        return id
    }

    /**
     * Returns an empty string when the session has no edge manager; otherwise asks it for a resize
     * URL of the given size, which throws if imageId is null.
     */
    fun getImageUrl(width: Int, height: Int): String {
        val edgeManager = ItvSession.getInstance().edgeManager
        return if (edgeManager == null) "" else edgeManager.makeNewImageResizerUrl(width, height, null, imageId!!, emptyList<Any>(), emptyList(), null)!!
    }

    /**
     * Asks the promise to forget only a failed result before handing it out, so a successful
     * result is kept. Throws if the item was built without a promise.
     */
    fun promiseTarget(): Promise<Any> {
        targetPromise!!.forgetResult(Promise.Amnesia.FAILURES_ONLY)
        return targetPromise
    }

    /**
     * Filled by parse; build throws if id or stripeItemTarget is still null, while the other
     * fields may stay null.
     */
    class Builder {
        var id: String? = null
        var imageId: String? = null
        var titles: ArrayMap<String, String>? = null
        var targetPromise: Promise<Any>? = null
        var stripeItemTarget: StripeItemTarget? = null
        fun build() = StripeItem(id!!, targetPromise, imageId, titles, stripeItemTarget!!)
    }

    public override fun clone() = super.clone()

    companion object {
        @Suppress("PrivatePropertyName")
        private val TAG = "StripeItem"

        @Throws(JSONException::class)
        suspend fun parse(newSession: ItvSession, stripeItem: JSONObject, stripeStyleType: Int, stripeItemStyle: Int): StripeItem? {
            val itemBuilder = Builder()
            val titles = ConfigurationManager.getStringsForLocales(stripeItem.getJSONArray("titles"))
            itemBuilder.titles = titles
            itemBuilder.id = stripeItem.getString("id")
            val stripeItemTarget = StripeItemTarget.valueOf(stripeItem.getString("stripeItemTarget"))
            itemBuilder.stripeItemTarget = stripeItemTarget
            // Only the first image configuration is read. Example: a non-superhero stripe with
            // item style 2 reads defaultPosterImageId.
            val imageConfiguration = stripeItem.getJSONArray("posterImageStyleConfigurations").getJSONObject(0)
            // Item style 1 uses the horizontal image
            val imageId = imageConfiguration.getString(
                    if (StripeStyle.isSuperhero(stripeStyleType)) "superHeroImageId"
                    else (if (1 == stripeItemStyle) "horizontalImageId" else "defaultPosterImageId"))
            itemBuilder.imageId = imageId
            val title = UIUtils.getStringForCurrentLocale(titles)
            // Every branch yields a non-null promise or returns early, so an item built here
            // always has a target.
            val promise: Promise<Any>? = when (stripeItemTarget) {
                StripeItemTarget.epg -> {
                    if (newSession.epg == null) {
                        ItvLog.d(TAG, "Throw away StripeItem with missing 'epg' target: %s", title)
                        return null
                    }
                    Promise.forValue(Stripe.navigateTo(5, null, null))
                }
                StripeItemTarget.stripe -> {
                    val stripeId = stripeItem.getString("stripeId")
                    // The stripe is fetched and parsed only when the promise runs, using the
                    // current session instance rather than newSession.
                    newSession.makePromise("Stripe StripeItem " + UIUtils.getStringForCurrentLocale(titles), SuspendCallable.create {
                        val edgeManager = ItvSession.getInstance().edgeManager!!
                        Promise.forValue(Stripe.parseStripeExceptional(edgeManager.getStripe(stripeId), ItvSession.getInstance(), null))
                    })
                }
                StripeItemTarget.page -> {
                    val pageId = stripeItem.getString("pageId")
                    Promise.forValue(Stripe.navigateTo(3, pageId, titles))
                }
                StripeItemTarget.campaign -> {
                    if (!Stripe.isPageAdSupported(newSession))
                        return null

                    val campaign = stripeItem.getJSONObject("campaign")
                    if (!Stripe.checkEntitlement(newSession, campaign))
                        return null

                    val targetUri = campaign.optString("targetUri")
                    // The ad reuses the item's chosen image id, and its stripe navigates to the
                    // campaign's own target type and object.
                    val pageAd = ItvPageAd(targetUri, imageId)
                    val targetType = StripeButton.getTargetType(campaign.getString("targetType"))
                    val targetObjectId = StripeButton.getTargetObjectId(campaign, targetType, newSession)
                    pageAd.stripe = Stripe.navigateTo(targetType, targetObjectId, titles)
                    Promise.forValue(pageAd)
                }
                StripeItemTarget.application -> {
                    val appId = stripeItem.getJSONObject("app").getString("id")
                    // A missing app does not drop the item here: the promise fails with
                    // IllegalArgumentException, and the item stays in the list.
                    newSession.makePromise("Stripe Item for app: $appId", SuspendCallable.create {
                        val sessionData = ItvSession.getInstance().sessionData!!
                        val application = sessionData.getAppById(appId)
                        if (application == null) {
                            Promise.forError(IllegalArgumentException(String.format(Locale.ROOT, "Throw away StripeItem '%s' with missing 'application' target with id: %s", title, appId)))
                        } else {
                            ItvLog.d(TAG, String.format(Locale.ROOT, "Do not throw away StripeItem '%s' with 'application' target with id: %s", title, appId));
                            Promise.forValue(application)
                        }
                    })
                }
            }
            itemBuilder.targetPromise = promise
            return itemBuilder.build()
        }
    }
}

/*
 * StripeButton models a configurable stripe button with a visibility, localized titles and a
 * navigation target given as an IntDef code plus an optional object id. The companion turns
 * backoffice JSON strings into those codes and ids, and resolves a NavigationPage into a
 * DeducedTarget wrapped in a Promise. deduceTarget first switches on the first stripe's content
 * type. When that leaves no target, it switches on the stripe's style type and builds context
 * stripes whose titles come from the caller's context. An M11_CONTEXT stripe is first merged with
 * its context stripe and then resolved again with no context.
 */
package com.vallenex.android.backoffice.configurables

import androidx.annotation.IntDef
import androidx.collection.ArrayMap
import com.vallenex.android.ItvPageAd
import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.vod.VodStorefrontManager
import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.UIUtils
import com.vallenex.android.utils.async.Promise
import org.json.JSONException
import org.json.JSONObject

class StripeButton(@JvmField val visibility: Visibility, @JvmField val titles: ArrayMap<String, String>, @param:TargetType @JvmField val targetType: Int, @JvmField val targetObjectId: String?) {
    /**
     * targetObject is never null: it is the NavigationPage, a built Stripe, the value of the app
     * promise, or an empty string for downloads, EPG and settings.
     */
    class DeducedTarget(
        @StripeButton.TargetType @JvmField val targetType: Int,
        @JvmField val targetObject: Any
    )

    /**
     * The codes are not contiguous and NONE is -1, so code must not use them as array indexes or
     * treat them as a range.
     */
    @IntDef(NONE, NAVIGATE_TO_APP, NAVIGATE_TO_CONTENT_LIST, NAVIGATE_TO_CONTENT_DETAILS, NAVIGATE_TO_PLAYBACK, NAVIGATE_TO_DRAWER_ITEM, NAVIGATE_TO_PAGE, NAVIGATE_TO_GRID_OF_POSTERS, NAVIGATE_TO_STRIPE, NAVIGATE_TO_EPG, NAVIGATE_TO_DOWNLOADS, NAVIGATE_TO_SETTINGS)
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    annotation class TargetType

    val title: String
        get() = UIUtils.getStringForCurrentLocale(titles)

    enum class Visibility(private val visibility: String) {
        SHOWN("On"),
        HIDDEN("Off"),
        CONDITIONAL("Conditional");

        companion object {
            /**
             * Matching against "On", "Off" and "Conditional" is exact and case-sensitive. Any
             * other string falls back to CONDITIONAL instead of failing.
             */
            fun getVisibility(strVisibility: String): Visibility {
                for (visibility in values()) {
                    if (visibility.visibility == strVisibility) {
                        return visibility;
                    }
                }
                return CONDITIONAL;
            }
        }
    }

    companion object {
        const val NONE: Int = -1
        const val NAVIGATE_TO_APP: Int = 6
        const val NAVIGATE_TO_CONTENT_LIST: Int = 7
        const val NAVIGATE_TO_CONTENT_DETAILS: Int = 8
        const val NAVIGATE_TO_PLAYBACK: Int = 9
        const val NAVIGATE_TO_DRAWER_ITEM: Int = 2
        const val NAVIGATE_TO_PAGE: Int = 3
        const val NAVIGATE_TO_GRID_OF_POSTERS: Int = 1
        const val NAVIGATE_TO_STRIPE: Int = 4
        const val NAVIGATE_TO_EPG: Int = 5
        const val NAVIGATE_TO_SETTINGS: Int = 11
        const val NAVIGATE_TO_DOWNLOADS: Int = 10

        @TargetType
        fun getTargetType(targetStr: String?): Int {
            // Null or unknown strings give NONE, and "default" is an alias for the grid of
            // posters. Content list, playback, drawer item, downloads and settings are never
            // produced from a string here.
            if (targetStr != null) {
                when (targetStr) {
                    "stripe" -> return NAVIGATE_TO_STRIPE
                    "page" -> return NAVIGATE_TO_PAGE
                    "grid_of_posters", "default" -> return NAVIGATE_TO_GRID_OF_POSTERS
                    "epg" -> return NAVIGATE_TO_EPG
                    "app" -> return NAVIGATE_TO_APP
                    "content" -> return NAVIGATE_TO_CONTENT_DETAILS
                }
            }
            return NONE
        }

        @Throws(JSONException::class)
        suspend fun getTargetObjectId(jsonObject: JSONObject, @TargetType targetType: Int, session: ItvSession): String? {
            if (targetType == NAVIGATE_TO_PAGE) {
                return jsonObject.getString(if (ItvEdgeManager.isM11) "page" else "pageId")
            } else if (targetType == NAVIGATE_TO_STRIPE) {
                return jsonObject.getString("stripeId")
            } else if (targetType == NAVIGATE_TO_APP) {
                // A missing appId becomes "-1", which is still looked up and must resolve to an
                // app.
                val targetAppId = jsonObject.optString("appId", "-1")
                try {
                    session.sessionData!!.getAppById(targetAppId) ?: throw JSONException("Can't find target App ID: $targetAppId")
                } catch (e : Exception) {
                    throw JSONException("Can't get target App ID$e")
                }
                return targetAppId
            } else {
                return null
            }
        }

        @JvmStatic
        fun deduceTargetObject(context: Stripe?): Functions.F1<Promise<DeducedTarget>, NavigationPage> {
            return Functions.F1 { navPage ->
                try {
                    return@F1 deduceTarget(navPage, navPage.stripes.takeIf { !it.isNullOrEmpty() }?.get(0), context)
                } catch (e: JSONException) {
                    Promise.forError<DeducedTarget>(e)
                }
            }
        }

        /**
         * The first argument only supplies titles and the second is the base that gets copied.
         * Header titles come from the first argument's header when they are non-empty; otherwise
         * they reuse the new titles.
         */
        private fun deduceTargetContextStripe(stripe: Stripe?, context: Stripe) : Stripe {
            if (stripe == null)
                return context
            val builder = Stripe.Builder(context)
            builder.titles = stripe.title.titles
            builder.addStripeHeaderTitles(stripe.header?.run {
                this.titles?.ifEmpty { null }
            } ?: builder.titles)

            return builder.build()
        }

        private fun deduceTargetContextStripeNoRestricted(stripe: Stripe?, context: Stripe) : Stripe {
            val baseStripe = deduceTargetContextStripe(stripe, context)
            val pageCategory = context.category
            // The category is only swapped when the first argument's category is an ItvPageAd and
            // the base category is an M11 storefront category. The wrapped category is then linked
            // back to the stripe just built, so each refers to the other.
            if (stripe?.category is ItvPageAd && pageCategory is VodStorefrontManager.M11VodStorefrontCategoryStripe) {
                val fakeCategory = VodStorefrontManager.M11VodStorefrontNoRestrictedCategoryStripe(pageCategory)
                return Stripe
                    .Builder(baseStripe, baseStripe.id, fakeCategory)
                    .build()
                    .also { fakeCategory.stripe = it }
            }
            return baseStripe
        }

        @Throws(JSONException::class)
        fun deduceTarget(navPage: NavigationPage, stripe0: Stripe?, context: Stripe?) : Promise<DeducedTarget> {
            var stripe: Stripe? = stripe0

            // This default stays in place for the null-content-type info page and for unknown
            // style types.
            @StripeButton.TargetType var targetType = NAVIGATE_TO_PAGE
            var target: Any? = null;

            // A null stripe and a stripe with a null content type both take the null branch.
            when (stripe?.contentType) {
                null -> {
                    if (navPage.purchasePageItem != null) {
                        // This is an Info Page - it's just a purchase button
                        target = navPage
                        targetType = NAVIGATE_TO_PAGE
                    } else {
                        return Promise.forError(Exception("Page with empty slots"))
                    }
                }

                Stripe.ContentType.DOWNLOADS -> {
                    target = ""
                    targetType = NAVIGATE_TO_DOWNLOADS
                }

                Stripe.ContentType.EPG -> {
                    target = ""
                    targetType = NAVIGATE_TO_EPG
                }

                Stripe.ContentType.SETTINGS -> {
                    target = ""
                    targetType = NAVIGATE_TO_SETTINGS
                }

                Stripe.ContentType.APP_LAUNCHER -> {
                    // Here the target is a Promise; it is unwrapped at the end through then.
                    target = ItvSession.getInstance().sessionData!!.promiseAppById(stripe.category.uri)
                    targetType = NAVIGATE_TO_APP
                }

                Stripe.ContentType.M11_CONTEXT -> {
                    if (context == null) {
                        throw JSONException("Missing context for slot: $stripe")
                    }
                    val style = StripeStyle(stripe.style.stripeType, context.style)
                    // Category, content type, title, header and fallback flag come from the
                    // context. Id, maxItems, button, data source and slot type stay the stripe's
                    // own, and the style pairs the stripe's type with the context style.
                    stripe = Stripe(stripe.id, context.category, context.contentType, stripe.maxItems, style, stripe.button, context.title, context.header, context.isFallback, stripe.dataSourceType, stripe.slotType)
                    // The recursion passes a null context, so if the merged stripe is M11_CONTEXT
                    // again, the recursion throws JSONException.
                    return deduceTarget(navPage, stripe, null)
                }

                else -> {}
            }

            // Other content types are resolved by the stripe type
            if (target == null) {
                // The stripe is non-null here, because the null branch either sets a target or
                // returns.
                when (stripe!!.style.stripeType) {
                    4194304 -> {
                        // After the M11 recursion the context is null, so the helper returns the
                        // stripe itself unchanged.
                        target = deduceTargetContextStripe(context, stripe)
                        targetType = NAVIGATE_TO_GRID_OF_POSTERS
                    }
                    8388608 -> {
                        // With a null context the base is the stripe itself and there is no
                        // category to test, so the stripe is returned as is.
                        target = deduceTargetContextStripeNoRestricted(context, stripe)
                        targetType = NAVIGATE_TO_CONTENT_DETAILS
                    }
                    16777216 -> {
                        target = deduceTargetContextStripeNoRestricted(context, stripe)
                        targetType = NAVIGATE_TO_PLAYBACK
                    }
                    else -> {
                        target = navPage
                    }
                }
            }

            // A promise target is mapped once it resolves, and its value is asserted non-null.
            val promise = if (target is Promise<*>) target.then{ DeducedTarget(targetType, it!!) } else Promise.forValue(DeducedTarget(targetType, target!!))
            // For example, page id 42 gives the tag "deduceTarget.page-42".
            promise.tag = "deduceTarget.page-" + navPage.id
            return promise
        }
    }
}

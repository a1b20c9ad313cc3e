/*
 * Builds, at construction, the list of recommendation categories from the navigation
 * configuration: every stripe category on the home navigation item, plus the first Continue
 * Watching stripe found elsewhere if the home page had none. promiseRecommendations then asks for
 * one paging promise per category and groups them into a single promise that yields one content
 * list per category. A category that fails to load yields an empty list instead of failing the
 * group. invalidateCache and resync both work on this same category list, and resync can make two
 * managers share it.
 */
package com.vallenex.android.backoffice.recommendations

import com.vallenex.android.AbsDataManager
import com.vallenex.android.ItvList
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.configurables.ConfigurationManager
import com.vallenex.android.backoffice.configurables.NavItem
import com.vallenex.android.backoffice.configurables.Stripe
import com.vallenex.android.backoffice.vod.VodStorefrontManager
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.async.Present
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.PromiseGroup
import org.json.JSONObject

/**
 * The session and edge manager are asserted non-null, so passing null throws a
 * NullPointerException while the object is being built.
 */
class MXRecommendationManager(itvSession: ItvSession?, config: ConfigurationManager, edgeManager: ItvEdgeManager?) :
    AbsDataManager(itvSession!!, edgeManager!!) {

    @Throws(EdgeCommException::class)
    override fun <T : CommonInfo?> parse(parent: JSONObject): T {
        // Always throws, so callers cannot parse content through this manager.
        throw EdgeCommException("Not implemented")
    }

    /**
     * resync replaces this whole reference, not its contents.
     */
    private var categories: ItvList<ItvParentObject> = ItvList()

    init {
        // Add category(s) from Continue Watching stripe(s) on home page
        var addedContinue = false
        // If no home item matches, the block is skipped and addedContinue stays false; a matching
        // item with a null page or stripe list throws.
        NavItem.getByContentType(
            config.navigation, isHome = true,
            isVod = false, contentType = Stripe.ContentType.UNKNOWN
        )?.let { homeNavItem ->
            for (stripe in homeNavItem.page!!.stripes!!) {
                categories.add(stripe.category)
                if (VodStorefrontManager.VodStorefrontParentCategory.isContinueWatching(stripe.category)) {
                    addedContinue = true
                }
            }
        }

        // Continue Watching is not always on the home page
        // If not addedContinue, add first instance of Continue Watching stripe (we assume one CW stripe)
        if (!addedContinue) {
            // The label lets the inner break leave both loops at the first Continue Watching
            // stripe; items without a page are skipped.
            navLoop@ for (navItem in config.navigation) {
                if(navItem.page != null) {
                    for (addStripe in navItem.page.stripes!!) {
                        if (VodStorefrontManager.VodStorefrontParentCategory.isContinueWatching(addStripe.category)) {
                            categories.add(addStripe.category)
                            break@navLoop
                        }
                    }
                }
            }
        }
    }


    /**
     * Always returns null; content is reached through promiseRecommendations instead.
     */
    override suspend fun <T : CommonInfo?> get(parent: CommonInfo?): T? {
        return null
    }

    override fun cleanup() {
    }

    override fun invalidateCache() {
        for (parentObject in categories) {
            parentObject.invalidateChildren()
        }
    }

    fun promiseSubCategory(category: ItvParentObject): Promise<List<CommonInfo>> {
        return ItvSession.instance.home().alsoPromise(category.pagingPromise, null)
    }

    fun getAllSubCategories(): List<ItvParentObject> {
        return categories
    }

    fun resync(recommendations: MXRecommendationManager) {
        // Afterwards both managers hold the same list object, so a later change to it shows in
        // both.
        categories = recommendations.categories
    }

    fun promiseRecommendations(includeContinueWatching: Boolean): PromiseGroup<List<List<CommonInfo>>, List<CommonInfo>> {
        // Skipped categories are dropped, not kept as null slots. With categories [A, CW, B] and
        // includeContinueWatching false, only two promises are made and the result has two lists,
        // so result indexes no longer line up with categories.
        return categories.mapNotNull {
            if (includeContinueWatching || !VodStorefrontManager.VodStorefrontParentCategory.isContinueWatching(it)) {
                promiseSubCategory(it)
            } else {
                null
            }
        }.let { listPromises ->
            PromiseGroup({ values ->
                val ret: MutableList<List<CommonInfo>> = mutableListOf()
                // Values keep the order of the promises. A null value or a failed get lands in the
                // catch and adds an empty list, so one bad category cannot fail the whole group.
                for (value in values) {
                    try {
                        ret.add(value!!.get())
                    } catch (err: Exception) {
                        ret.add(listOf())
                    }
                }
                Present(ret)
            }, listPromises)
        }
    }

    companion object {
        private const val TAG = "MXRecommendationManager"
        const val NO_REFRESH = -1L
    }
}

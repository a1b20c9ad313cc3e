/*
 * Lazily builds and caches two promises over the children that this parent object pages in through
 * its inherited pagingPromise. The subcategories promise subscribes to every page arrival and
 * keeps asking for more pages while the last loaded element is a category and the end page has not
 * been reached. It then resolves with the category-only list. If paging ends while the last
 * element is still a category, it resolves with the list as received. The items promise chains
 * onto subcategories together with pagingPromise and keeps only the non-category entries. CREATOR
 * rebuilds instances from a Parcel through the Parcel constructor.
 */
package com.vallenex.android

import android.os.Parcel
import android.os.Parcelable
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Pipeline
import com.vallenex.android.utils.async.Promise
import java.util.Locale
import org.json.JSONObject

/**
 * A parent object whose sub-categories and items can be queried
 * via [subcategories] and [items].
 */
open class ItvCategoryObject : ItvParentObject, Parcelable {
    /**
     * Each promise stays null until its getter is first read and is then reused, so repeated reads
     * share one request.
     */
    private var itemsPromise: Promise<List<CommonInfo>>? = null
    private var subCategoriesPromise: Promise<List<CommonInfo>>? = null

    public override fun clone() = super.clone()

    constructor() : super() {}
    constructor(type: ItvObjectType?) : super(type) {}
    constructor(parser: ItvJSONParser<*>?, json: JSONObject?) : super(parser, json) {}

    constructor(`in`: Parcel?) : super(`in`) {}

    /**
     * Fetches the subcategories of this Category.
     * @return a promise that will eventually resolve with a List of the subcategories
     */
    val subcategories: Promise<List<ItvParentObject>>
        get() {
            if (subCategoriesPromise == null) {
                // The promise is created empty, and its work is defined in doRequest, which drives
                // the paging subscription.
                subCategoriesPromise = object : Promise<List<CommonInfo>>(null) {
                    val session = ItvSession.getInstance()

                    // Runs on the session's cpu bus and keeps only ItvCategoryObject entries from
                    // the list received so far.
                    fun filter(content: List<CommonInfo>): Promise<List<CommonInfo>> {
                        return session.bus.cpu.makePromise {
                            val list = Functions.filter(IS_CATEGORY, content)
                            Promise.forValue(list)
                        }
                    }

                    override fun doRequest(urgency: Pipeline.Priority) {
                        val self = this
                        // A recurring subscription can fire once per arriving page. The callback
                        // therefore removes itself as soon as it has a resolution, so that later
                        // pages cannot resolve the promise again.
                        pagingPromise.subscribeRecurring(object : Promise.AbstractCallback<List<CommonInfo>>() {
                            protected override fun onArrival(value: List<CommonInfo>?) {
                                val size = value!!.size
                                ItvLog.d(
                                    TAG, String.format(
                                        Locale.ROOT,
                                        "subCategoriesPromise received (size: %d) (isEndOfPage: %s) (lastElement: %s)",
                                        size,
                                        pagingPromise.isEndPageReached,
                                        if (size > 0) if (isCategory(value[size - 1])) "Category" else "Item" else "null"
                                    )
                                )
                                // When this stays null, nothing is resolved yet and the callback
                                // waits for the next page to arrive.
                                val resolution: Promise<List<CommonInfo>>?
                                if (size > 0 && isCategory(value[size - 1])) {
                                    if (pagingPromise.isEndPageReached) {
                                        resolution = Promise.forValue<List<CommonInfo>>(value)
                                    } else {
                                        ItvLog.d(
                                            TAG,
                                            "Requesting next page to get all sub-categories for " + uri
                                        )
                                        resolution = null
                                        // Reports a hit on the last loaded index to pagingPromise.
                                        // For a 20-element list ending in a category, that index
                                        // is 19.
                                        pagingPromise.itemHit(value.size - 1)
                                    }
                                } else {
                                    // Example: if the last element is an item, the categories are
                                    // treated as complete and the list is filtered down to them.
                                    resolution = self.filter(value)
                                }
                                if (resolution != null) {
                                    pagingPromise.unsubscribe(this)
                                    // Resolves the cached outer promise with another promise,
                                    // either a ready value or the pending filter result.
                                    subCategoriesPromise!!.resolve(resolution)
                                }
                            }

                            protected override fun onError(cause: Exception) {
                                // On a paging error, the callback unsubscribes first and then
                                // resolves with a failed promise, so callers of subcategories see
                                // the cause.
                                pagingPromise.unsubscribe(this)
                                subCategoriesPromise!!.resolve(Promise.forError<List<CommonInfo>>(cause))
                            }
                        })
                    }
                }
            }
            // Exposes the cached promise under the narrower element type through an unchecked
            // cast.
            return subCategoriesPromise as Promise<List<ItvParentObject>>
        }

    /**
     * Fetches all the items/assets of this category.
     * @return a promise that will eventually resolve with a List of the items
     */
    val items: Promise<List<CommonInfo>>
        get() {
            if (itemsPromise == null) {
                itemsPromise = object : Promise<List<CommonInfo>>(null) {
                    protected override fun doRequest(urgency: Pipeline.Priority) {
                        // Waits on subcategories together with pagingPromise, then drops every
                        // category on the cpu bus, so items holds only non-category entries.
                        itemsPromise!!.resolve(
                            subcategories.alsoPromise(pagingPromise, null)
                                .then(ItvSession.getInstance().bus.cpu, Functions.F1<List<CommonInfo>, List<CommonInfo>> { list -> Functions.filter(NO_CATEGORY, list) })
                        )
                    }
                }
            }
            return itemsPromise!!
        }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private const val TAG = "ItvCategoryObject"
        private val NO_CATEGORY =
            Functions.F1<Boolean, CommonInfo> { info -> !isCategory(info!!) }
        private val IS_CATEGORY =
            Functions.F1<Boolean, CommonInfo> { info -> isCategory(info!!) }

        /**
         * The test is by runtime type, so subclasses of ItvCategoryObject also count as
         * categories.
         */
        private fun isCategory(info: CommonInfo): Boolean {
            return info is ItvCategoryObject
        }

        /**
         * Used when re-creating an ItvCategory from a Parcel, not intended for public use.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ItvCategoryObject> = object : Parcelable.Creator<ItvCategoryObject> {
            override fun createFromParcel(`in`: Parcel): ItvCategoryObject {
                return ItvCategoryObject(`in`)
            }

            override fun newArray(size: Int): Array<ItvCategoryObject?> {
                return arrayOfNulls(size)
            }
        }
    }
}

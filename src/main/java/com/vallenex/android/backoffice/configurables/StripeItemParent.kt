package com.vallenex.android.backoffice.configurables

import androidx.collection.ArrayMap
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.utils.UIUtils
import com.vallenex.android.utils.async.Promise

class StripeItemParent(private val titles: ArrayMap<String, String>, val items: List<StripeItem>, newSession: ItvSession) : ItvParentObject() {
    /**
     * Read once at construction, so later changes to the session do not show here.
     */
    val showAdultContent = newSession.isAdultChannelsAllowed

    override fun getTitle(): String = UIUtils.getStringForCurrentLocale(titles)

    /**
     * Uses the current session instance, not the one passed to the constructor.
     */
    override fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> = StripeItemPageFactory(this, ItvSession.getInstance())

    fun createPagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> = makePagerFactory()

    override fun invalidateChildren() {
        super.invalidateChildren()
        // Clears every item's target result, successes included, so each target is resolved again
        // on next use.
        items.forEach {
            val promise = it.promiseTarget()
            promise.forgetResult(Promise.Amnesia.FULL)
        }
    }

    override fun showContentInRecommendations(): Boolean = false;

    public override fun clone() = super.clone()

    companion object {
        private const val TAG = "StripeItemParent"
    }
}

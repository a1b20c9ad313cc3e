/*
 * Builds a NavigationPage from M11 page JSON and later prunes the stripes that fail to resolve.
 * parse turns slots into stripes via M11StripeUtils and expands dynamic ones. It reads names and
 * an optional purchase item from slot 0, and swaps a lone recordings stripe for stripes built from
 * the recording categories. resolveLinks then works on the built page.
 */
package com.vallenex.android.backoffice.configurables

import com.vallenex.android.ItvSession
import com.vallenex.android.PurchasePageItem

import org.json.JSONException
import org.json.JSONObject

/**
 * Helper class for building Navigation Page Categories from M11 Migration
 */
object M11NavigationPageUtils {

    suspend fun parse(navPageJson: JSONObject, itvSession: ItvSession): NavigationPage {
        val id = navPageJson.getString("id")

        val slotsArray = navPageJson.getJSONArray("slots")

        // Slots that parse to null are skipped, and one slot can expand into several stripes, so
        // stripe positions need not match slot positions.
        val stripes =
            (0 until slotsArray.length()).mapNotNull { index ->
                val slot = slotsArray.getJSONObject(index)

                val stripe = M11StripeUtils.parseM11Stripe(slot, itvSession)
                stripe?.let { Stripe.expandDynamic(it) }
            }.flatten().toMutableList()

        val names = ConfigurationManager.getM11StringsForLocales(navPageJson.optJSONObject("name"))
        val purchasePageItem =
            if (stripes.firstOrNull()?.contentType == Stripe.ContentType.SUBSCRIPTION)
                PurchasePageItem.parseM11(slotsArray.getJSONObject(0), names)
            else if (slotsArray.length() > 0 &&
                slotsArray.getJSONObject(0)
                    .optJSONObject("fields")?.has("enableBuy") == true)
                PurchasePageItem.parseM11(slotsArray.getJSONObject(0), names)
            else null

        if (stripes.size == 1 && "recordings" == stripes[0].slotType) {
            // Replace the single recordings slot with stripes built from the recordings categories
            stripes.clear()
            // If recordings_v3 is null, the page is left with no stripes.
            itvSession.recordings_v3?.let { stripes.addAll(Stripe.buildStripes(itvSession.context, it.getCategoriesList(), true, true, 20, true)) }
        }

        // M11 pages have no title resource, so -1 is passed.
        return NavigationPage(id, names, -1, stripes, purchasePageItem)
    }

    suspend fun NavigationPage.resolveLinks(
        newSession: ItvSession
    ) {
        stripes ?: return

        val stripes = this.stripes.toMutableList()

        // Walking in reverse lets removeAt use original positions in the copy: with 3 stripes,
        // reversed index 0 maps to 2 - 0 = 2, and earlier positions stay valid after each removal.
        this.stripes.reversed().forEachIndexed { index, stripe ->
            try {
                M11StripeUtils.resolveLinks(stripe, newSession)
            } catch (e: JSONException) {
                // Drop stripes whose links could not be resolved
                stripes.removeAt(this.stripes.lastIndex - index)
            }

        }
        if (stripes.size != this.stripes.size)
            this.stripes = stripes
    }
}

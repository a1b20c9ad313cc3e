/*
 * Shows a stripe with a title above the content bound by StripeViewHolder. bind lets the base
 * class bind the stripe first and then sets the title's text and visibility.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe;

import android.view.View;
import android.widget.TextView;

import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.RecyclerAdapter;
import com.vallenex.android.utils.async.Promise;

public class BannerStripeViewHolder extends StripeViewHolder {
    private final TextView title;

    public BannerStripeViewHolder(View itemView, int padding, String errorMessage, Promise.Holder hopes) {
        super(itemView, padding, errorMessage, hopes);

        this.title = (TextView) itemView.findViewById(R.id.pagead_stripe_title);
    }

    @Override
    public void bind(Stripe stripe, RecyclerAdapter<CommonInfo> adapter, int position) {
        super.bind(stripe, adapter, position);
        // This runs after super.bind, which may already have hidden the error text while loading.
        // The title becomes INVISIBLE, keeping its space, only when the stripe hides titles and
        // the error text is not showing.
        title.setVisibility(!stripe.isTitleShown() && errorTextView.getVisibility() != View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        title.setText(stripe.getTitle());
    }
}

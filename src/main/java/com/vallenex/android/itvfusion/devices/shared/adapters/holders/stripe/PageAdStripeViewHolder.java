/*
 * Shows a page-ad stripe with a title over the content bound by StripeViewHolder. bind delegates
 * to the base class first and then fills in the title.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe;

import android.view.View;
import android.widget.TextView;

import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.RecyclerAdapter;
import com.vallenex.android.utils.async.Promise;

public class PageAdStripeViewHolder extends StripeViewHolder {

    private TextView title;
    public PageAdStripeViewHolder(View itemView, int padding, String errorMessage, Promise.Holder hopes) {
        super(itemView, padding, errorMessage, hopes);
        this.title = (TextView) itemView.findViewById(R.id.pagead_stripe_title);
    }

    @Override
    public void bind(Stripe stripe, RecyclerAdapter<CommonInfo> adapter, int position) {
        super.bind(stripe, adapter, position);
        // The title is kept visible while the error text is showing, even if the stripe hides
        // titles. Otherwise the stripe's title flag decides, and INVISIBLE keeps the title's space
        // in the layout.
        title.setVisibility(!stripe.isTitleShown() && errorTextView.getVisibility() != View.VISIBLE ?
                View.INVISIBLE : View.VISIBLE);
        title.setText(stripe.getTitle());
    }
}

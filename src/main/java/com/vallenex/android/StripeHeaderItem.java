/*
 * Wraps a Stripe in a common object of type STRIPE_HEADER and returns the stripe unchanged.
 */
package com.vallenex.android;

import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.constants.ItvObjectType;

public class StripeHeaderItem extends ItvCommonObject {

    private final Stripe stripe;

    public StripeHeaderItem(Stripe stripe) {
        super(ItvObjectType.STRIPE_HEADER);
        this.stripe = stripe;
    }

    public Stripe getStripe() {
        return stripe;
    }
}

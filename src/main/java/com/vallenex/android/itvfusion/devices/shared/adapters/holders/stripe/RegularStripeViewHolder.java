/*
 * A stripe holder with a title, a "see all" button and an optional header whose elevation follows
 * horizontal scrolling. bind resets the see-all button and the header, delegates to
 * StripeViewHolder.bind, and then fills in the title and button text. When the base class's
 * promise callback delivers items, updateVisibility works out the see-all visibility from the
 * stripe's button settings and the item count, and wires the click listeners. unbind hides see-all
 * before the base class drops its subscription.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.RecyclerAdapter;
import com.vallenex.android.itvfusion.devices.shared.adapters.StripeAdapter;
import com.vallenex.android.itvfusion.devices.shared.utils.ItemOffsetDecoration;
import com.vallenex.android.remotescheduler.NdvrQuotaParent;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.async.Promise;

import java.util.List;

public class RegularStripeViewHolder extends StripeViewHolder {

    public final AppCompatTextView title;

    private final StripeHeaderView stripeHeader;
    private final AppCompatTextView showAll;
    private final ColorStateList titleColorSelector;
    private final int titleColorNonSelectable;
    private final int recyclerItemSpacing;
    private final int recyclerViewOffsetStart;
    private final int recyclerViewOffsetEnd;
    private StripeAdapter.OnSeeAllClickListener seeAllClickListener;
    private boolean disableViewOffset;
    private boolean isRtl;

    /**
     * The second argument reaches the base class as its viewType, which the base class uses for
     * the empty-watchlist poster height.
     */
    public RegularStripeViewHolder(View stripeView, int viewWidth, String errorMessage, Promise.Holder hopes, StripeAdapter.OnSeeAllClickListener clickListener, boolean disableViewOffset) {
        super(stripeView, viewWidth, errorMessage, hopes);

        this.title = (AppCompatTextView) stripeView.findViewById(R.id.vod_expanded_single_gallery_title);
        this.stripeHeader = stripeView.findViewById(R.id.stripe_header);
        this.showAll = stripeView.findViewById(R.id.show_all);
        this.seeAllClickListener = clickListener;

        Resources resources = context.getResources();
        titleColorSelector = ContextCompat.getColorStateList(context, R.color.stripes_title_color_selector);
        titleColorNonSelectable = resources.getColor(R.color.stripes_title_color);
        recyclerItemSpacing = resources.getDimensionPixelSize(R.dimen.stripe_items_spacing);
        recyclerViewOffsetStart = resources.getDimensionPixelSize(R.dimen.stripe_margin_left);
        recyclerViewOffsetEnd = recyclerViewOffsetStart;
        this.disableViewOffset = disableViewOffset;
        this.isRtl = LayoutUtils.isRtl();
        int recyclerElevation = resources.getDimensionPixelSize(R.dimen.stripe_header_elevation);
        // While content is scrolled past the start (canScrollHorizontally(-1) is true), the header
        // is raised above the items. Once the list is back at its start, the elevation returns to
        // 0.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.canScrollHorizontally(-1)) {
                    setHeaderItemsElevation(recyclerElevation);
                } else {
                    setHeaderItemsElevation(0);
                }
            }
        });

        // This guard keeps a second spacing decoration from being stacked on a recycler view that
        // already has one.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new ItemOffsetDecoration(context, R.dimen.stripe_items_spacing));
        }
    }

    /**
     * Some layouts have no stripe header, so every use is null-checked.
     */
    private void setHeaderItemsElevation(int elevation) {
        if (stripeHeader != null) {
            ViewCompat.setElevation(stripeHeader, elevation);
        }
    }

    /**
     * A listener is created only for VISIBLE. Passing GONE therefore installs null and leaves the
     * hidden button unclickable. Without a see-all listener, existing click listeners are left
     * alone. The title uses the selector colour only while it is clickable.
     */
    private void changeShowAllVisibility(int showAllVisibility, Stripe stripe) {
        showAll.setVisibility(showAllVisibility);

        View.OnClickListener listener = null;
        if (showAllVisibility == View.VISIBLE && seeAllClickListener != null) {
            listener = v -> seeAllClickListener.onSeeAll(stripe);
        }
        if (seeAllClickListener != null) {
            title.setOnClickListener(listener);
            showAll.setOnClickListener(listener);
        }

        if (title.hasOnClickListeners()) {
            title.setTextColor(titleColorSelector);
        } else {
            title.setTextColor(titleColorNonSelectable);
        }
    }

    @Override
    public void bind(Stripe stripe, RecyclerAdapter<CommonInfo> adapter, int position) {
        // These resets happen before super.bind, so a recycled holder does not show the previous
        // stripe's see-all button or header until new data arrives.
        changeShowAllVisibility(View.GONE, stripe);
        if (stripeHeader != null) {
            stripeHeader.hide();
        }

        super.bind(stripe, adapter, position);

        // NDVR quota stripes drop the title entirely (GONE, no space kept). Other stripes follow
        // the same rule as the banner stripe.
        if (!(stripe.category instanceof NdvrQuotaParent)) {
            title.setVisibility(!stripe.isTitleShown() && errorTextView.getVisibility() != View.VISIBLE ?
                    View.INVISIBLE : View.VISIBLE);
            title.setText(stripe.getTitle());

            // stripe.button must be non-null here. A null or empty button title falls back to the
            // default see-all string, which tablets draw with a normal typeface.
            String btnTitle = stripe.button.getTitle();
            if (!TextUtils.isEmpty(btnTitle)) {
                showAll.setText(btnTitle);
            } else {
                if (LayoutUtils.isTablet()) {
                    showAll.setTypeface(null, Typeface.NORMAL);
                }
                showAll.setText(R.string.default_ui_btn_see_all);
            }

        } else {
            this.title.setVisibility(View.GONE);
        }

        // Start and end padding are both set to the start offset. With offsets disabled, the
        // layout's own padding stays.
        if (!disableViewOffset) {
            ViewCompat.setPaddingRelative(recyclerView, recyclerViewOffsetStart, recyclerView.getPaddingTop(), recyclerViewOffsetStart, recyclerView.getPaddingBottom());
        }
    }

    /**
     * The base callback reaches this method for both arrivals and errors, with errors passing an
     * empty list. super runs first, so the loading indicator is already stopped.
     */
    @Override
    void updateVisibility(List<CommonInfo> list) {
        super.updateVisibility(list);

        boolean isListEmpty = list.isEmpty();
        int seeAllVisibility = 0;
        // Any visibility other than SHOWN or CONDITIONAL gives GONE. For CONDITIONAL, 12 items
        // with maxItems 10 show the button, while exactly 10 items hide it.
        switch (stripe.button.visibility) {
            default:
                seeAllVisibility = View.GONE;
                break;
            case SHOWN:
                seeAllVisibility = View.VISIBLE;
                break;
            case CONDITIONAL:
                seeAllVisibility = list.size() > stripe.maxItems ? View.VISIBLE : View.GONE;
                break;
        }

        // The computed choice is recorded on the stripe even when an empty list forces the button
        // hidden below.
        stripe.setIsSeeAllShown(seeAllVisibility == View.VISIBLE);

        // With no items, see-all is hidden and the title is restored if the stripe wants one,
        // since bind may have made it INVISIBLE. Favourite stripes whose header item is presented
        // also bootstrap the header.
        if (isListEmpty) {
            changeShowAllVisibility(View.GONE, stripe);
            if (stripe.isTitleShown()) {
                title.setVisibility(View.VISIBLE);
            }
            if (VodStorefrontManager.isFavoriteStripe(stripe.category)) {
                if (stripeHeader != null && stripe.header != null && stripe.header.isHeaderItemPresented) {
                    stripeHeader.bootstrap(stripe.style, stripe.header);
                }
            }
        } else {
            changeShowAllVisibility(seeAllVisibility, stripe);
        }
    }

    @Override
    public void unbind() {
        // The base bind also calls this before it stores the new stripe, so stripe here is the
        // previous one or null. With GONE, no listener captures it.
        changeShowAllVisibility(View.GONE, stripe);
        super.unbind();
    }
}

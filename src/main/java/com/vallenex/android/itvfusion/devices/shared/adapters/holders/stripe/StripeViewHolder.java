/*
 * The base holder for one horizontal stripe. It attaches the stripe's adapter to the inner
 * RecyclerView and subscribes to the category's paging promise. Depending on the result, it shows
 * a loading indicator, the items, error text, or an empty-watchlist placeholder for favourite
 * stripes. bind always calls unbind first, so a holder has at most one promise subscription and
 * one pending loading task. The holder is itself the Runnable posted on the loading view, so the
 * indicator appears only if the promise is still running after one second. Results and errors
 * reach updateVisibility through a UI callback, and subclasses extend that method.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.ItvParentObject;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.RecyclerAdapter;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.remotescheduler.NdvrQuotaParent;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class StripeViewHolder extends RecyclerView.ViewHolder implements Runnable {

    private static final String TAG = "StripeViewHolder";
    /**
     * This hex code is converted with UIUtils.getCharFromHex into the glyph drawn as the
     * empty-watchlist icon.
     */
    private final String WATCH_LIST_ICON_CODE = "e9e4";

    /**
     * The delay is 1000 ms.
     */
    private static final long LOADING_INDICATOR_DELAY = TimeUnit.SECONDS.toMillis(1);

    public final RecyclerView recyclerView;
    final TextView errorTextView;
    final Context context;
    /**
     * The stripe is set in bind and is null before the first bind. updateVisibility reads its
     * category, and the subscription is made only after the stripe is assigned.
     */
    Stripe stripe;
    /**
     * The callback is built once, so unbind can unsubscribe the same instance that subscribe
     * registered.
     */
    private final Promise.Callback<List<CommonInfo>> visibilityCallback;
    private final View loading;
    private final int viewType;
    private final Promise.Holder hopes;
    /**
     * Holds the promise currently subscribed to, and is null after unbind.
     */
    private Promise<List<CommonInfo>> visibilityPromise;
    private FrameLayout stripeContainer;
    private View vodEmptyWatchlist;
    /**
     * The container height declared in the layout, restored in bind and when items replace the
     * empty watchlist.
     */
    private final int defaultContainerHeight;
    /**
     * The image height from the inflated placeholder, read once and used as the base for tablet
     * scaling.
     */
    private int emptyWatchlistImageHeight;

    public StripeViewHolder(View itemView, int viewType, String errorMessage, Promise.Holder hopes) {
        super(itemView);
        this.hopes = hopes;
        this.context = itemView.getContext();
        this.viewType = viewType;
        this.recyclerView = itemView.findViewById(R.id.stripe_recycler_view);
        this.errorTextView = itemView.findViewById(R.id.stripe_no_results);
        this.errorTextView.setText(errorMessage);
        this.loading = itemView.findViewById(R.id.stripe_loading_indicator);
        this.stripeContainer = itemView.findViewById(R.id.stripe_container);
        // This is read in the constructor, so it is the layout's declared height before any
        // empty-watchlist resizing.
        this.defaultContainerHeight = stripeContainer.getLayoutParams().height;
        this.visibilityCallback = makeCallback();

    }

    /**
     * The order matters: drop the old subscription, store the stripe, reset the container height
     * (except for NDVR quota stripes), hide the placeholder, subscribe, and only then swap the
     * adapter.
     */
    public void bind(Stripe stripe, RecyclerAdapter<CommonInfo> adapter, int position) {
        unbind();
        ItvParentObject category = stripe.category;
        this.stripe = stripe;

        if(!(stripe.category instanceof NdvrQuotaParent)) {
            ViewGroup.LayoutParams containerLayoutParams = stripeContainer.getLayoutParams();
            containerLayoutParams.height = defaultContainerHeight;
            stripeContainer.setLayoutParams(containerLayoutParams);
        }

        removeEmptyWatchlistView();

        subscribe(category.getPagingPromise());

        // The adapter is re-attached only when it differs, so a rebind with the same adapter keeps
        // its existing item views.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setTag(R.id.vod_subcategory, category);
            recyclerView.setTag(R.id.index, position);
            recyclerView.setAdapter(adapter);

            // Adjust top margin
            int topMargin = (stripe.style.isSuperhero() && position > 0)
                    ? (int) recyclerView.getResources().getDimension(R.dimen.stripe_see_all_margin_top) : 0;
            // Superhero stripes other than the first get the see-all top margin. All other stripes
            // get 0.
            FrameLayout.LayoutParams recyclerViewParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            recyclerViewParams.setMargins(0, topMargin, 0, 0);
        }
    }

    /**
     * Calling this with nothing subscribed only clears the loading state.
     */
    public void unbind() {
        if (visibilityPromise != null) {
            visibilityPromise.unsubscribe(visibilityCallback);
            visibilityPromise = null;
        }
        stopLoading();
    }

    /**
     * The callback is registered with subscribeRecurring. If the promise has not finished, all
     * three views are hidden and this holder is posted to show the indicator later. A finished
     * promise leaves the views as they are until the callback arrives.
     */
    private void subscribe(PagerPromise<List<CommonInfo>> promise) {
        visibilityPromise = promise;
        visibilityPromise.subscribeRecurring(visibilityCallback);
        if (promise.isRunning()) {
            // hide everything now; the loading indicator is shown only after a delay
            loading.setVisibility(View.GONE);
            errorTextView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.INVISIBLE);
            loading.postDelayed(this, LOADING_INDICATOR_DELAY);
        }
    }

    /**
     * Removing the posted task keeps the indicator from appearing after data arrives or after
     * unbind.
     */
    private void stopLoading() {
        loading.removeCallbacks(this);
        loading.setVisibility(View.GONE);
    }

    /**
     * Errors are treated as an empty list, so a failed load shows the error text or the empty
     * watchlist instead of staying blank.
     */
    private Promise.Callback<List<CommonInfo>> makeCallback() {
        return new Promise.UICallback<List<CommonInfo>>(hopes.getFragile()) {
            @Override
            protected void onArrival(List<CommonInfo> list) {
                updateVisibility(list);
            }

            @Override
            protected void onError(Exception ex) {
                updateVisibility(Collections.EMPTY_LIST);
            }

            // Forwards to the holder's overridable method, so subclass overrides such as
            // RegularStripeViewHolder's also run.
            private void updateVisibility(List<CommonInfo> list) {
                StripeViewHolder.this.updateVisibility(list);
            }
        };
    }

    /**
     * With no items, favourite stripes show the placeholder and other stripes show the error text.
     * In both cases the recycler goes INVISIBLE and keeps its space. When items arrive, favourite
     * stripes hide the placeholder and get their layout height back.
     */
    void updateVisibility(List<CommonInfo> list) {
        stopLoading();

        if (list.isEmpty()) {
            if (VodStorefrontManager.isFavoriteStripe(stripe.category)) {
                addEmptyWatchlistView();
                errorTextView.setVisibility(View.GONE);
            } else {
                errorTextView.setVisibility(View.VISIBLE);
            }

            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            if (VodStorefrontManager.isFavoriteStripe(stripe.category)) {
                removeEmptyWatchlistView();
                stripeContainer.getLayoutParams().height = defaultContainerHeight;
            }
            recyclerView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The placeholder is inflated once and reused. Later calls only show it and recompute the
     * container height. Without a presented header, the height is the measured placeholder plus
     * three text-size units plus the bottom padding: for example 200 + 14·3 + 10 = 252 px.
     */
    void addEmptyWatchlistView(){
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean isAdded = vodEmptyWatchlist != null;
        if (!isAdded) {
            // It is inflated without a parent, so it has no layout params, and measureView falls
            // back to MATCH_PARENT by WRAP_CONTENT.
            vodEmptyWatchlist = inflater.inflate(R.layout.vod_empty_watchlist, null);
            emptyWatchlistImageHeight = vodEmptyWatchlist.findViewById(R.id.vod_empty_watchlist_image).getLayoutParams().height;
        }
        vodEmptyWatchlist.setVisibility(View.VISIBLE);

        AppCompatImageView emptyWatchlistImage = vodEmptyWatchlist.findViewById(R.id.vod_empty_watchlist_image);
        TextDrawable watchlistIcon = new TextDrawable(context, String.valueOf(UIUtils.getCharFromHex(WATCH_LIST_ICON_CODE)));
        emptyWatchlistImage.setImageDrawable(watchlistIcon);

        AppCompatTextView emptyWatchListDescription = vodEmptyWatchlist.findViewById(R.id.vod_empty_watchlist_description);
        int height;
        // stripe.header must be non-null at this point.
        if (stripe.header.isHeaderItemPresented) {
            if (!LayoutUtils.isTablet()) {
                setLayoutElementsPhone(emptyWatchlistImage, emptyWatchListDescription);
            } else {
                setLayoutElementsTablet(emptyWatchlistImage);
            }
            height = AppUtils.getPosterHeight(context, viewType, stripe.style.itemStyle, stripe.style.posterScaling);
        }else {
            measureView(vodEmptyWatchlist);
            height = vodEmptyWatchlist.getMeasuredHeight() +
                    (context.getResources().getDimensionPixelOffset(R.dimen.asset_item_info_area_text_size) * 3) +
                    context.getResources().getDimensionPixelOffset(R.dimen.asset_item_info_area_padding_bottom);
        }
        stripeContainer.getLayoutParams().height = height;

        // The view is added to the container only on first inflation. Adding it again would fail
        // because it already has a parent.
        if (!isAdded) {
            stripeContainer.addView(vodEmptyWatchlist);
        }
    }

    /**
     * The placeholder is hidden rather than removed, so addEmptyWatchlistView can show the same
     * view again.
     */
    void removeEmptyWatchlistView(){
        if (vodEmptyWatchlist != null) {
            vodEmptyWatchlist.setVisibility(View.GONE);
        }
    }

    /**
     * Only item styles 1, 2 and 4 change anything. Style 1 hides the image and limits the
     * description to 1 line at poster scaling 32, or 2 lines otherwise. Style 2 hides the image
     * only at 32. Style 4 always hides it.
     */
    private void setLayoutElementsPhone(AppCompatImageView emptyWatchListImage, AppCompatTextView emptyWatchListDescription) {
        switch (stripe.style.itemStyle) {
            case 1:
                emptyWatchListImage.setVisibility(View.GONE);
                if (stripe.style.posterScaling == 32) {
                    emptyWatchListDescription.setMaxLines(1);
                } else {
                    emptyWatchListDescription.setMaxLines(2);
                }
                break;
            case 2:
                if (stripe.style.posterScaling == 32) {
                    emptyWatchListImage.setVisibility(View.GONE);
                }
                break;
            case 4:
                emptyWatchListImage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Scales the image from its inflated layout height, so repeated calls on the same inflated view
     * give the same size: 100 px at style 2 / 64 gives 160.
     */
    private void setLayoutElementsTablet(AppCompatImageView emptyWatchListImage) {
        // Combinations not listed leave the image at its current size. For example, style 1 at
        // scaling 32 with a 90 px base gives 90 / 1.8 = 50.
        switch (stripe.style.itemStyle) {
            case 1:
                if (stripe.style.posterScaling == 32) {
                    setDimensionsEmptywatchlistImage(emptyWatchListImage,
                            emptyWatchlistImageHeight / 1.8);
                } else if (stripe.style.posterScaling == 64) {
                    setDimensionsEmptywatchlistImage(emptyWatchListImage,
                            emptyWatchlistImageHeight / 1.4);
                } else if (stripe.style.posterScaling == 128) {
                    setDimensionsEmptywatchlistImage(emptyWatchListImage,
                            emptyWatchlistImageHeight / 1.2);
                }
                break;
            case 2:
                if (stripe.style.posterScaling == 64) {
                    setDimensionsEmptywatchlistImage(emptyWatchListImage,
                            emptyWatchlistImageHeight * 1.6);
                } else if (stripe.style.posterScaling == 128) {
                    setDimensionsEmptywatchlistImage(emptyWatchListImage,
                            emptyWatchlistImageHeight * 1.8);
                }
                break;
            case 4:
                if (stripe.style.posterScaling == 64) {
                    setDimensionsEmptywatchlistImage(emptyWatchListImage,
                            emptyWatchlistImageHeight * 1.3);
                } else if (stripe.style.posterScaling == 128) {
                    setDimensionsEmptywatchlistImage(emptyWatchListImage,
                            emptyWatchlistImageHeight * 1.5);
                }
                break;
        }
    }

    /**
     * The value is truncated toward zero and applied to both sides, so the image stays square. For
     * example, 100 / 1.4 = 71.43 becomes 71 px.
     */
    private void setDimensionsEmptywatchlistImage(AppCompatImageView emptyWatchListImage, double dimension) {
        emptyWatchListImage.getLayoutParams().height = (int) dimension;
        emptyWatchListImage.getLayoutParams().width = (int) dimension;
    }

    /**
     * The view is measured while detached. A parent spec of 0 is UNSPECIFIED, so the width is
     * unconstrained. A positive height is measured exactly (120 gives exactly 120); otherwise the
     * height is unconstrained too.
     */
    private void measureView(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        v.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void run() {
        // change visibility when the timeout elapses
        if (visibilityPromise != null && visibilityPromise.isRunning()) {
            loading.setVisibility(View.VISIBLE);
        }
    }
}

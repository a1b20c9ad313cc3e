/*
 * Feeds a vertical RecyclerView with one row per Stripe, each row hosting its own horizontal item
 * adapter, plus one trailing placeholder row while loading or when no stripes exist. Stripes
 * arrive through a paging promise subscribed in the constructor, and each arrival reaches
 * setStripes. setStripes drops the cached row adapters and saved scroll states, diffs the old and
 * new lists by stripe id and dispatches the changes. Row adapters are built lazily on bind and
 * cached by position. Each row's horizontal scroll state is saved on recycling and restored on the
 * next bind, and search arrivals first pass a fallback filter that can add an empty-result header
 * decoration.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe.BannerStripeViewHolder;
import com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe.NoResultViewHolder;
import com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe.PageAdStripeViewHolder;
import com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe.RegularStripeViewHolder;
import com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe.StripeViewHolder;
import com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe.SuperheroStripeViewHolder;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.views.HeaderViewItemdecoration;
import com.vallenex.android.remotescheduler.NdvrQuotaParent;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Pipeline;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StripeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "StripeAdapter";

    private final Context context;
    /**
     * Row item adapters keyed by stripe position; setStripes clears them, so every key refers to
     * the current stripes list and refresh can index stripes with it.
     */
    private final SparseArray<RecyclerAdapter<CommonInfo>> stripeItemAdapterList = new SparseArray<>();
    /**
     * Saved horizontal layout-manager states keyed by stripe position; the array comes from the
     * caller, but setStripes and clearAdapterList empty it.
     */
    private final SparseArray<Parcelable> stripeParcelableList;
    /**
     * Passed to every view holder and item adapter; its fragile holder also owns the UI callback
     * that receives stripe arrivals.
     */
    private final Promise.Holder hopes;

    private RecyclerAdapter.OnDataPresentedListener mDataListener;

    /**
     * Null only until the constructor's subscribeStripes call stores the first promise.
     */
    private PagerPromise<List<Stripe>> stripesPromise;
    private List<Stripe> stripes = Collections.emptyList();
    /**
     * While true, getItemCount adds the loading placeholder row after the stripes; recomputed on
     * every setStripesList call.
     */
    private boolean isLoading = true;
    /**
     * Kept as one instance so subscribeStripes can unsubscribe exactly the callback it subscribed
     * earlier.
     */
    private final Promise.Callback<List<Stripe>> mStripesCallback;
    private AdapterView.OnItemClickListener onAssetItemClickListener;
    private OnSeeAllClickListener mSeeAllClickListener;
    private RecyclerView mRecyclerView;
    /**
     * Set by forceScrollToTopOnNextUpdate and consumed by the next arrival, either in setStripes
     * or in onArrival.
     */
    private boolean forceScrollToTop = false;
    private final String noResultsString;
    private ItvFragmentType fragmentType;
    private String query;
    /**
     * Set by the fallback scan on search arrivals; selects which empty-search message template
     * getEmptySearchResultMessage uses.
     */
    private boolean hasFallback = false;

    /**
     * Default listener for non-app-library item adapters: each presented item index is reported to
     * that adapter's own paging promise through itemHit.
     */
    private RecyclerAdapter.OnDataPresentedListener onDataPresentedListener = (adapter, itemIndex, itemsCount) -> adapter.getPagingPromise().itemHit(itemIndex);
    private ManagerHolder managers;

    public StripeAdapter(PagerPromise<List<Stripe>> stripesPromise, final Context context, Promise.Holder hopes,
                         ItvFragmentType fragmentType, AdapterView.OnItemClickListener onAssetItemClickListener,
                         @StringRes int noResultsString, String query, SparseArray<Parcelable> stripeParcelableList,
                         ManagerHolder managerHolder) {
        this.context = context;
        this.hopes = hopes;
        this.onAssetItemClickListener = onAssetItemClickListener;
        // Resolved once here so every view holder receives plain text rather than a resource id.
        this.noResultsString = context.getString(noResultsString);
        this.query = query;
        this.stripeParcelableList = stripeParcelableList;
        this.managers = managerHolder;
        this.fragmentType = fragmentType;
        this.mStripesCallback = new Promise.UICallback<List<Stripe>>(hopes.getFragile()) {
            @Override
            protected void onArrival(List<Stripe> args) {
                // Search arrivals go through the fallback filter, which calls setStripes itself
                // with either the filtered or the full list.
                if (fragmentType.equals(ItvFragmentType.SEARCH)) {
                    checkIsEmptySearchResultAndHasFallback(args);
                } else {
                    setStripes(args);
                }
                //reset scroll to item 0 if force scroll to top requested
                if (forceScrollToTop) {
                    forceScrollToTop = false;
                    mRecyclerView.scrollToPosition(0);
                }
            }

            @Override
            protected void onError(Exception e) {
                ItvLog.d(TAG, "error getting stripes", e);
            }
        };
        // getItemId gives each stripe its hashCode and each placeholder row a fixed resource id.
        setHasStableIds(true);
        // The field is still null here, so nothing is unsubscribed and only the loading flag is
        // recomputed before subscribing.
        subscribeStripes(stripesPromise);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are either one of the two placeholder resource ids or a stripe style mask,
        // tested in the order superhero, page ad, banner, then regular; banners reuse the page ad
        // layout.
        switch (viewType) {
            case R.id.loading_indicator:
                return new DummyViewHolder(inflateLayoutResource(parent, R.layout.pulse_indicator)); // this is the pulse indicator
            case R.id.stripe_no_results:
                return new NoResultViewHolder((TextView) inflateLayoutResource(parent, R.layout.comm_error));
            default:
                if (StripeStyle.isSuperhero(viewType)) {
                    int layout = StripeStyle.isWidescreen(viewType) ? R.layout.superhero_widescreen_stripe : R.layout.superhero_stripe;
                    return new SuperheroStripeViewHolder(inflateLayoutResource(parent, layout), viewType, noResultsString, hopes);
                }
                if (StripeStyle.isPageAd(viewType)) {
                    return new PageAdStripeViewHolder(inflateLayoutResource(parent, R.layout.pagead_stripe), viewType, noResultsString, hopes);
                }

                if (StripeStyle.isBanner(viewType)) {
                    return new BannerStripeViewHolder(inflateLayoutResource(parent, R.layout.pagead_stripe), viewType, noResultsString, hopes);
                }

                return new RegularStripeViewHolder(inflateLayoutResource(parent, R.layout.vod_storefront_single_view), viewType, noResultsString, hopes, mSeeAllClickListener, false);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private View inflateLayoutResource(@NonNull ViewGroup parent, int res) {
        return LayoutInflater
                .from(parent.getContext())
                .inflate(res, parent, false);
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholder rows are recognised by the ids getItemId returns past the end of the stripe
        // list; real rows report their style mask so onCreateViewHolder can choose a layout.
        int itemId = (int) getItemId(position);
        if (itemId == R.id.loading_indicator || itemId == R.id.stripe_no_results) {
            return itemId;
        } else {
            return stripes.get(position).style.getStripeMask();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The no-results row only gets a message chosen by fragment type; it holds no stripe.
        if (holder instanceof NoResultViewHolder) {
            TextView tv = ((NoResultViewHolder) holder).getTextView();
            if (tv != null) {
                setNoResultMessage(tv);
            }
            //Nothing to bind. This view is meant to show a place holder for the users when there is no results shown
            return;
        }

        // The loading placeholder sits at stripes.size() and has nothing to bind.
        if (position >= stripes.size()) {
            return;
        }

        final Stripe stripe = stripes.get(position);
        final ItvParentObject stripeObject = stripe.category;

        StripeViewHolder svh = ((StripeViewHolder) holder);
        RecyclerAdapter<CommonInfo> adapter = stripeItemAdapterList.get(position);
        boolean isAdapterNull = adapter == null;

        // The first bind of a position builds and caches its adapter, so later binds of that
        // position reuse it until the stripes are replaced.
        if (isAdapterNull) {
            adapter = makeItemAdapter(stripe);
            stripeItemAdapterList.put(position, adapter);
        } else {
            //re-subscribe in case the adapter is cached and was previously unsubscribed
            if (adapter instanceof StripeItemAdapter) {
                ((StripeItemAdapter) adapter).subscribe();
            }
        }
        Parcelable parcelable = stripeParcelableList.get(position, null);
        // Restoring before bind reopens the row at the horizontal offset it had when it was
        // recycled or saved.
        if (parcelable != null) {
            svh.recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
        }
        svh.bind(stripe, adapter, position);
        // The listener is used without a null check, so setOnDataPresentedListener must run before
        // the first bind.
        mDataListener.onDataPresented(stripeObject, position, stripes.size());
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof StripeViewHolder) {
            StripeViewHolder stripeViewHolder = ((StripeViewHolder) holder);
            // Saving before unbind keys the state by the holder's current adapter position, the
            // same key onBindViewHolder reads.
            saveLayoutManagerState(stripeViewHolder.recyclerView, stripeViewHolder.getAdapterPosition());
            stripeViewHolder.unbind();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * Creates the item adapter matching the style of the given {@link Stripe}.
     *
     * @param stripe The stripe to create the adapter for.
     */
    private RecyclerAdapter<CommonInfo> makeItemAdapter(Stripe stripe) {
        final ItvParentObject stripeObject = stripe.category;
        // Each item adapter starts from its own empty list.
        ArrayList<CommonInfo> cached = new ArrayList<>();
        RecyclerAdapter<CommonInfo> adapter;
        // App library roots get an adapter without stable ids and without the paging data
        // listener; other stripes choose by style in the same order as onCreateViewHolder.
        if (stripeObject instanceof AppLibraryItem.AppLibraryRoot) {
            adapter = new AppLibraryAdapter(context, hopes, stripe, cached, managers);
            adapter.setHasStableIds(false);
        } else {
            if (stripe.style.isSuperhero()) {
                if (stripe.style.isWidescreen()) {
                    adapter = new SuperheroWidescreenItemAdapter(context, hopes, stripe, cached, managers);
                } else {
                    adapter = new SuperheroItemAdapter(context, hopes, stripe, cached, managers);
                }
            } else if (stripe.style.isPageAd()){
                adapter = new PageAdItemAdapter(context, hopes, stripe, cached, managers);
            } else if(stripe.style.isBanner()){
                adapter = new BannerItemAdapter(context, hopes, stripe, cached, managers);
            } else {
                adapter = new StripeItemAdapter(context, hopes, stripe, cached, managers);
            }

            adapter.setOnDataPresentedListener(onDataPresentedListener);
        }
        adapter.setRootObject(stripeObject);
        adapter.setOnItemClickListener(onAssetItemClickListener);
        return adapter;
    }


    private void saveLayoutManagerState(RecyclerView recyclerView, int stripePosition) {
        stripeParcelableList.put(stripePosition, recyclerView.getLayoutManager().onSaveInstanceState());
    }

    /**
     * Stores the layout manager state of every visible stripe on the vertical {@link RecyclerView}.
     *
     * @param v The vertical {@link RecyclerView}.
     */
    public void saveLayoutManagersStates(RecyclerView v) {
        // Does nothing before the vertical list exists; the cast below assumes a
        // LinearLayoutManager.
        if (v == null) {
            return;
        }
        LinearLayoutManager mainLayoutManager = (LinearLayoutManager) v.getLayoutManager();

        int firstVisible = mainLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = mainLayoutManager.findLastVisibleItemPosition();
        for (int i = firstVisible; i <= lastVisible; ++i) {
            RecyclerView.ViewHolder stripeVH = v.findViewHolderForLayoutPosition(i);
            // Positions without a laid-out holder return null and fail the instanceof check, so
            // they are skipped.
            if (stripeVH instanceof StripeViewHolder) {
                saveLayoutManagerState(((StripeViewHolder) stripeVH).recyclerView, i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return getItemCount(stripes, isLoading);
    }

    /**
     * Examples: 3 stripes while loading gives 4 rows; 0 stripes after loading gives 1 no-results
     * row; 3 stripes after loading gives 3.
     */
    private static int getItemCount(List<?> stripes, boolean isLoading) {
        int count = stripes.size();
        if (isLoading || count == 0) {
            count++;// plus one for dummy item
        }
        return count;
    }

    /**
     * Reloads the stripes at critical priority, then replays onDataPresented for every cached row
     * position; with no cached rows it hits item 0 on the stripe promise instead.
     */
    public void refresh() {
        if (stripesPromise == null) return;
        int cachedStripeCount = stripeItemAdapterList.size();
        stripesPromise.refresh(Pipeline.Priority.CRITICAL);
        if (cachedStripeCount > 0) {
            for (int i = 0; i < cachedStripeCount; i++) {
                int key = stripeItemAdapterList.keyAt(i);
                mDataListener.onDataPresented(stripes.get(key).category, key, stripes.size());
            }
        } else {
            stripesPromise.itemHit(0);
        }
    }

    public final void setOnDataPresentedListener(RecyclerAdapter.OnDataPresentedListener listener) {
        mDataListener = listener;
    }

    public final void setOnSeeAllClickListener(OnSeeAllClickListener listener) {
        mSeeAllClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Only position stripes.size() can fall past the list, because getItemCount adds at most
        // one extra row; it is the loading row while loading and the no-results row otherwise.
        if (position < stripes.size())
            return stripes.get(position).hashCode();
        else if (isLoading)
            return R.id.loading_indicator;
        return R.id.stripe_no_results;
    }

    /**
     * Invalidates the current item adapter cache and resets the layout manager saved state list
     */
    public void clearAdapterList() {
        stripeItemAdapterList.clear();
        stripeParcelableList.clear();
    }

    /**
     * Force the vertical recyclerview to scroll to top if necessary when receiving an update
     */
    public void forceScrollToTopOnNextUpdate() {
        forceScrollToTop = true;
    }

    public void setStripes(List<Stripe> newStripes) {
        ItvLog.d(TAG, "setStripes() called with: list = [" + newStripes + "]");

        //invalidates the current cached recyclerviews
        stripeItemAdapterList.clear();
        stripeParcelableList.clear();

        //use diff util to update data
        List<Stripe> oldList = new ArrayList<>(stripes);
        // The old size uses the old loading flag and the new size the recomputed one, so the diff
        // sees the placeholder row appear or vanish.
        final boolean oldIsLoading = isLoading;
        this.setStripesList(newStripes);
        final boolean newIsLoading = isLoading;
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return StripeAdapter.getItemCount(oldList, oldIsLoading);
            }

            @Override
            public int getNewListSize() {
                return StripeAdapter.getItemCount(newStripes, newIsLoading);
            }

            @Override
            public boolean areItemsTheSame(int i, int i1) {
                // Placeholder rows never match, so the trailing placeholder is dispatched as a
                // removal plus an insertion on each update.
                if (i < oldList.size() && i1 < newStripes.size()) {
                    Stripe oldStripe = oldList.get(i);
                    Stripe newStripe = newStripes.get(i1);
                    return oldStripe.id.equals(newStripe.id);
                } else {
                    return false;
                }
            }

            @Override
            public boolean areContentsTheSame(int i, int i1) {
                // Contents count as equal whenever ids match, so a row whose stripe id persists
                // gets no change notification.
                return areItemsTheSame(i, i1);
            }
        }).dispatchUpdatesTo(this);
        // Only when the list grew: the check is posted so it runs after layout, then scrolls only
        // if row 0 is not fully visible, for example when the first completely visible position is
        // 2.
        if (forceScrollToTop && newStripes.size() > oldList.size()) {
            ItvLog.d(TAG, " setStripes(), forceScrollToTop, larger list, check for scroll to top, old size: %d, new size: %d", oldList.size(), newStripes.size());
            forceScrollToTop = false;
            mRecyclerView.post(this::checkForScrollToTop);
        }

        //NDVR quota message for recordings stripe
        TextView noRecordingsTextView = mRecyclerView.getRootView().findViewById(R.id.noRecordingsQuotaSingle);
        // The quota message shows only when the sole stripe is an NDVR quota stripe and is hidden
        // for any other list, including an empty one.
        if (stripes.size() == 1 && stripes.get(0).category instanceof NdvrQuotaParent) {
            noRecordingsTextView.setText(SharedUtils.getNoRecordingsMessage(context));
            noRecordingsTextView.setVisibility(View.VISIBLE);
        } else {
            noRecordingsTextView.setVisibility(View.GONE);
        }
    }

    private void checkForScrollToTop() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() > 0) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    private void setStripesList(List<Stripe> newStripes) {
        // This calls the isLoading() method, not the field: loading stays true only while the
        // promise has more pages and the stripe count changed or the new list is empty. For
        // example, 5 stripes replaced by 5 while paging gives false; 5 replaced by 8 gives true.
        isLoading = isLoading() && (stripes.size() != newStripes.size() || newStripes.size() <= 0);
        this.stripes = new ArrayList<>(newStripes);
    }

    private boolean isLoading() {
        // Loading until the promise has finished and its last page has been reached.
        return stripesPromise.getStatus() != Promise.Status.FINISHED || !stripesPromise.isEndPageReached();
    }

    public void subscribeStripes(PagerPromise<List<Stripe>> stripesPromise) {
        // Resubscribing the same promise is a no-op, so the callback is never registered twice on
        // it.
        if (this.stripesPromise == stripesPromise) {
            return;
        }

        if (this.stripesPromise != null) {
            this.stripesPromise.unsubscribe(mStripesCallback);
        }

        this.stripesPromise = stripesPromise;
        // Empties the stripes without notifying and recomputes the loading flag against the new
        // promise.
        setStripesList(Collections.emptyList());
        // A recurring subscription, so every later page or refresh arrives through
        // mStripesCallback.
        stripesPromise.subscribeRecurring(mStripesCallback);
    }

    /**
     * Returns true unless some stripe's category root is searchable, and drops fallback stripes
     * only when a searchable stripe exists. For example, [searchable A, fallback B] shows [A],
     * sets hasFallback and returns false, while [fallback B] with a non-searchable root shows [B]
     * and returns true.
     */
    private boolean checkIsEmptyAndHasFallbacks(List<Stripe> stripes) {
        List<Stripe> filteredStripes = new ArrayList<>(stripes);
        boolean isEmpty = true;
        hasFallback = false;
        for (Stripe stripe : stripes) {
            if (stripe.category.getRoot() != null && stripe.category.getRoot().isSearchable()) {
                isEmpty = false;
            }
            if (stripe.isFallback) {
                filteredStripes.remove(stripe);
                hasFallback = true;
            }
        }
        if (!isEmpty && hasFallback) {
            setStripes(filteredStripes);
        } else {
            setStripes(stripes);
        }

        return isEmpty;
    }

    private void checkIsEmptySearchResultAndHasFallback(List<Stripe> args) {
        // Adds the header only when the search is empty, the last page has arrived, the list is
        // attached and at least one stripe came back.
        if (checkIsEmptyAndHasFallbacks(args) && stripesPromise != null && stripesPromise.isEndPageReached()) {
            if (mRecyclerView != null && args.size() > 0) {
                View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.empty_result_search, null);
                ((TextView) view.findViewById(R.id.tv_no_result)).setText(getEmptySearchResultMessage());
                // Recurring arrivals would otherwise stack one header decoration per arrival.
                if (!isHeaderViewItemdecorationExist()) {
                    mRecyclerView.addItemDecoration(new HeaderViewItemdecoration(view, false, 0, 1));
                }
            }
        }
    }

    private boolean isHeaderViewItemdecorationExist() {
        for (int i = 0; i < mRecyclerView.getItemDecorationCount(); i++) {
            if (mRecyclerView.getItemDecorationAt(i) instanceof HeaderViewItemdecoration) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every decoration, the search header included, so a later empty search can add a
     * fresh one.
     */
    public void clearItemDecorations() {
        if (mRecyclerView != null && mRecyclerView.getItemDecorationCount() > 0) {
            while (mRecyclerView.getItemDecorationCount() > 0) {
                mRecyclerView.removeItemDecorationAt(0);
            }
        }
    }

    private void setNoResultMessage(TextView tv) {
        // Recordings with stripes get the recordings message, search gets the query message, and
        // everything else gets the generic empty-stripe text.
        if (fragmentType.equals(ItvFragmentType.RECORDINGS) && stripes.size() > 0) {
            tv.setText(SharedUtils.getNoRecordingsMessage(context));
        } else if (fragmentType.equals(ItvFragmentType.SEARCH)){
            tv.setText(getEmptySearchResultMessage());
        } else {
            tv.setText(R.string.generic_msg_nt_stripe_empty);
        }
    }

    private String getEmptySearchResultMessage(){
        // The searchTerms token in the template is replaced by the query in single quotes; for
        // example, query news inserts 'news'.
        String message = hasFallback ? UIUtils.noDefaultResult : UIUtils.noResult;
        String terms = "<searchTerms>";
        String searchQuery = "'" + query + "'";
        message = message.replace(terms, searchQuery);
        return message;
    }

    public interface OnSeeAllClickListener {
        void onSeeAll(final Stripe stripe);
    }

    public void setQuery(String query) {
        this.query = query;
    }

}

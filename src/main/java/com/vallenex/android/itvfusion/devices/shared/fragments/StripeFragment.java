/*
 * Shows a vertical RecyclerView of stripes, backed by the pager promise this fragment was created
 * with, and keeps each row's data fresh. When StripeAdapter reports that a category's data was
 * presented, the fragment subscribes to that category's paging promise. Each delivery, success or
 * error, posts a per-category RefreshRunnable on the fragment view, timed from the response
 * timestamp and the category's refresh interval. Pending refreshes are cancelled on pause and
 * during full-screen playback. Per-stripe layout manager states go into and come back from the
 * saved-state bundle, and a scroll listener plus an item decoration drive the dynamic toolbar
 * overlay.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.ItvParentObject;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.configurables.GroupPager;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.RecyclerAdapter;
import com.vallenex.android.itvfusion.devices.shared.adapters.StripeAdapter;
import com.vallenex.android.itvfusion.devices.shared.adapters.holders.stripe.SuperheroStripeViewHolder;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.views.FragmentLayout;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The parent object is a pager promise over the stripe list, which getStripes returns unchanged.
 */
public class StripeFragment extends SharedFragment<PagerPromise<List<Stripe>>> {
    private static final String TAG = "StripeFragment";
    /**
     * Added to the computed refresh delay so the refresh fires just after the response has
     * expired, not exactly on it.
     */
    private static final long ONE_SECOND = TimeUnit.SECONDS.toMillis(1);
    /**
     * Bundle key that saveState writes the stripe layout manager states under and onCreateView
     * reads them back from.
     */
    private static final String STRIPE_LAYOUT_MANAGERS_STATES_KEY = "stripe_adapters_positions_key";
    /**
     * Fixed at true, so the toolbar setup in onListContainerAvailable and setListContainerPadding
     * is gated only by their inner checks.
     */
    private static final boolean DYNAMIC_TOOLBAR = true;

    protected StripeAdapter adapter;
    protected ItvFragmentType fragmentType;
    private ViewGroup parentView;
    private boolean isRootFragment;
    private RecyclerView recyclerView;
    /**
     * Set once by onListContainerLoaded; until then firstItemIsPoster stays false and
     * canOverlayAppbar reports no overlay.
     */
    private boolean firstItemIsKnown;
    private boolean firstItemIsPoster;
    /**
     * Top offset that paddingItemDecoration adds above adapter position 0.
     */
    private int listContainerPadding;
    /**
     * Passed to the adapter when it is built, and replaced from the saved bundle in onCreateView
     * before presentView runs.
     */
    private SparseArray<Parcelable> stripeLayoutManagerStateList = new SparseArray<>();

    /**
     * Called by the adapter per presented category: subscribes to its paging promise and records
     * the hit. Only when position 0 has at least one item does it run the toolbar overlay check.
     */
    private RecyclerAdapter.OnDataPresentedListener onDataPresentedListener =
            (category, parentObjectPosition, adapterItemCount) -> {
                subscribe(category);
                getParentObject().itemHit(parentObjectPosition);
                if (adapterItemCount > 0 && parentObjectPosition == 0) {
                    onListContainerLoaded();
                }
            };

    /**
     * Opens the details of the whole stripe; a detached fragment is ignored.
     */
    private StripeAdapter.OnSeeAllClickListener seeAllClickListener = stripe -> {
        try {
          getMainActivity().handleShowStripeDetails(stripe, null, null);
        } catch (FragmentDetachedException ignored) {
        }
    };

    /**
     * The clicked view carries its CommonInfo as the default tag and its owning Stripe under
     * R.id.stripe_tag.
     */
    private final AdapterView.OnItemClickListener onAssetItemClickListener = (parent, view, position, id) -> {
        final CommonInfo commonInfo = (CommonInfo) view.getTag();
        final Stripe stripe = (Stripe)  view.getTag(R.id.stripe_tag);
        view.setActivated(true);
        try {
            getMainActivity().onAssetClick(commonInfo, view, stripe, null);
        } catch (FragmentDetachedException ignored) {
            return;
        }
        // keep the item activated briefly before resetting it
        view.postDelayed(() -> view.setActivated(false), 200);
    };

    /**
     * One instance per category object, kept in refreshSchedule so that the same Runnable can be
     * removed from the view's queue before it is posted again.
     */
    private static class RefreshRunnable implements Runnable {
        final ItvParentObject subCategory;
        RefreshRunnable(ItvParentObject category) {
            this.subCategory = category;
        }
        @Override
        public void run() {
            subCategory.getPagingPromise().checkRefresh();
        }
    }

    /**
     * Only the row at adapter position 0 gets the extra top offset, pushing the list below an
     * overlaid toolbar. The offset is read on each layout pass, so it picks up later changes to
     * listContainerPadding.
     */
    final RecyclerView.ItemDecoration paddingItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) == 0) {
                ItvLog.d(TAG, "getItemOffsets at 0: rect: %s", outRect);
                outRect.top += listContainerPadding;
            }
        }
    };

    /**
     * Reports the absolute vertical scroll offset. Any dy above zero counts as scrolling down;
     * zero or negative dy counts as scrolling up.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }

            // computeVerticalScrollOffset returns the distance from the top of the list, not this
            // event's delta.
            final int currentScrollYPos = recyclerView.computeVerticalScrollOffset();
            if (listContainerListener != null) {
                if (dy > 0) {
                    listContainerListener.onScrollDown(StripeFragment.this, currentScrollYPos);
                } else {
                    listContainerListener.onScrollUp(StripeFragment.this, currentScrollYPos);
                }
            }
        }
    }

    /**
     * Wraps the stripe list in a group pager promise with the default timeout and first-page size.
     * Fragment type and root flag are set on the instance after the generic factory creates it.
     */
    public static StripeFragment newInstance(ItvFragmentType fragmentType, List<Stripe> stripeList, boolean isRootFragment) {
        GroupPager.GroupPagerPromise pendingResult = GroupPager.makePromise(stripeList);
        pendingResult.setPagerValues(GroupPager.Companion.getGROUP_PAGER_DEFAULT_TIMEOUT(), GroupPager.Companion.getGROUP_PAGER_DEFAULT_FIRST_PAGE_SIZE());

        StripeFragment fragment = newInstance(StripeFragment.class, pendingResult);

        fragment.fragmentType = fragmentType;
        fragment.isRootFragment = isRootFragment;

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        parentView = container;
        FragmentLayout fragmentLayout = (FragmentLayout) inflater.inflate(R.layout.vod, container, false);
        fragmentLayout.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.common_background));
        Bundle stateBundle = getSavedState();
        // Only overrides the field when the bundle holds saved states; otherwise the initial empty
        // array is kept.
        if(stateBundle.containsKey(STRIPE_LAYOUT_MANAGERS_STATES_KEY)) {
            stripeLayoutManagerStateList = stateBundle.getSparseParcelableArray(STRIPE_LAYOUT_MANAGERS_STATES_KEY);
        }
        presentView(fragmentLayout);

        return fragmentLayout;
    }

    @NonNull
    @Override
    protected View getContentView(@Nullable ViewGroup container) {
        // isReadyForEntrance is true in this class, so the placeholder view only appears when a
        // subclass overrides it.
        if (!isReadyForEntrance()) {
            return new View(getActivity()); // So view container will not be empty
        }
        // Inflates the storefront layout, attaches the adapter, then registers the toolbar
        // decoration and scroll listener on its RecyclerView.
        final View container_view = LayoutInflater.from(getContext()).inflate(R.layout.vod_storefront, container, false);
        final RecyclerView recyclerView = container_view.findViewById(R.id.vod_expanded_galleries);
        setUpAdapter(recyclerView);
        onListContainerAvailable(recyclerView);

        return container_view;
    }

    /**
     * Calls adapter without a null check, so it needs the adapter that setUpAdapter creates.
     */
    public void forceScrollToTopOnNextUpdate() {
        adapter.forceScrollToTopOnNextUpdate();
    }

    protected PagerPromise<List<Stripe>> getStripes() {
        return getParentObject();
    }

    @Override
    public void refresh() {
        // With a view present, refreshes the adapter. If the recycler is missing, it presents the
        // view again; otherwise it adopts the recycler's adapter when the field is still null.
        View view = getView();
        if (view != null) {
            if(adapter != null) {
                adapter.refresh();
            }
            RecyclerView recyclerView = view.findViewById(R.id.vod_expanded_galleries);
            if (recyclerView == null) {
                presentView(getView());
            } else {
                if (adapter == null) {
                    adapter = (StripeAdapter) recyclerView.getAdapter();
                }
            }
        }
    }

    private void subscribe(final ItvParentObject eachCategory) {
        // Recurring subscription. onError hands an empty list to finished, so a failed load still
        // schedules the next auto refresh and updates the title.
        hope(eachCategory.getPagingPromise()).subscribeRecurring(new Promise.UICallback<List<CommonInfo>>(this) {
            @Override protected void onArrival(List<CommonInfo> result) {
                finished(result);
            }

            @Override protected void onError(Exception x) {
                finished(new ArrayList<>());
            }

            private void finished(List<CommonInfo> result) {
                scheduleAutoRefresh(eachCategory);
                setTitleViewTitle();
            }
        });
    }

    @Override
    public ItvFragmentType getType() {
        return fragmentType;
    }
    protected String getSearchQuery() {
        return getArguments() != null ? getArguments().getString("search_query") : null;
    }

    private void setUpAdapter(RecyclerView recyclerView) {
        // The adapter outlives view recreation. When it already exists, the parent promise is
        // instead asked to check for a refresh once the recycler has been laid out.
        if (adapter == null) {
            adapter = new StripeAdapter(getStripes(), getContext(), hopes, fragmentType, onAssetItemClickListener,
                    getNoResultsMsg(), getSearchQuery(), stripeLayoutManagerStateList, getManagers());
            adapter.setOnSeeAllClickListener(seeAllClickListener);
            adapter.setOnDataPresentedListener(onDataPresentedListener);
        } else {
            recyclerView.post(getStripes()::checkRefresh);
        }

        // Leaves an adapter that is already attached in place.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

   @Override
    public void onResume() {
        super.onResume();
        // The auto-advance handler is a static shared on SuperheroStripeViewHolder, paused in
        // onPause and resumed here.
        SuperheroStripeViewHolder.AUTO_ADVANCE_HANDLER.resume();
    }

    @Override
    public void onPause() {
        SuperheroStripeViewHolder.AUTO_ADVANCE_HANDLER.pause();
        // Drops pending category refreshes so none fire while the fragment is paused.
        cancelLoadCategories();
        super.onPause();
    }

   /**
    * Clears cached results fully and empties the adapter before refresh, so the stripes are
    * fetched again instead of being served from memory.
    */
   protected void forceRefresh(){
        forgetResult();
        if(adapter != null) {
            adapter.clearAdapterList();
            adapter.notifyDataSetChanged();
        }
        refresh();
    }

    @Override
    public void notifyParentalLockChanged() {
        forceRefresh();
        // The forced reload should start from the top, since the parental lock change can alter
        // which items exist.
        if(adapter != null) adapter.forceScrollToTopOnNextUpdate();
    }

    @Override
    public void onFullScreenPlaybackStarted() {
        super.onFullScreenPlaybackStarted();
        // Auto refreshes stop during playback; onFullScreenPlaybackStopped calls refresh to
        // reload.
        cancelLoadCategories();
    }

    @Override
    public void onFullScreenPlaybackStopped() {
        super.onFullScreenPlaybackStopped();
        refresh();
    }

    private void forgetResult() {
        if(getStripes() != null) getStripes().forgetResult(Promise.Amnesia.FULL);
    }

    void scheduleAutoRefresh(ItvParentObject eachCategory) {
        long refreshInterval = eachCategory.getRefreshIntervalMillis();
        // A refresh interval of -1 disables auto refresh for the category.
        if (refreshInterval == -1) {
            return;
        }
        final View v = getView();
        // Nothing is scheduled during full-screen playback or without a view.
        if (!(isFullScreenPlayback || v == null)) {
            long delay = refreshInterval;
            long result = eachCategory.getPagingPromise().getResponseTimestamp();
            // Example: a 60000 ms interval with the response received 10000 ms ago gives 50000 +
            // 1000 = 51000 ms. A response older than the interval gives 0 + 1000. Without a
            // timestamp (0 or less), the delay is the full interval with no extra second.
            if (result > 0) {
                long expiration = result + refreshInterval;
                delay = expiration - System.currentTimeMillis();
                delay = Math.max(0, delay);
                delay += ONE_SECOND;
            }
            RefreshRunnable task = getRunnable(eachCategory);
            // Removing first keeps at most one pending refresh per category.
            v.removeCallbacks(task);
            v.postDelayed(task, delay);
        }
    }

    private void cancelLoadCategories() {
        View v = getView();
        if (v == null) return;
        ItvLog.d(TAG, "cancelLoadCategories()");
        // Runnables stay in refreshSchedule after removal so getRunnable can reuse them.
        for (RefreshRunnable task : refreshSchedule) {
            v.removeCallbacks(task);
        }
    }

    private RefreshRunnable getRunnable(ItvParentObject target) {
        for (RefreshRunnable task : refreshSchedule) {
            // Matches by object identity, not equals.
            if (task.subCategory == target) return task;
        }
        RefreshRunnable task = new RefreshRunnable(target);
        refreshSchedule.add(task);
        return task;
    }

    /**
     * Grows by one entry for each distinct category object seen and is never pruned.
     */
    private final List<RefreshRunnable> refreshSchedule = new ArrayList<>();

    @Override
    public boolean isRootFragment() {
        return isRootFragment;
    }

    @Override
    protected void saveState(Bundle state) {
        super.saveState(state);
        // Layout manager states are saved only while a view exists; the array itself is written to
        // the bundle either way.
        if(getView() != null) {
            RecyclerView stripesRecycler = getView().findViewById(R.id.vod_expanded_galleries);
            if(adapter != null) {
                adapter.saveLayoutManagersStates(stripesRecycler);
            }
        }
        state.putSparseParcelableArray(STRIPE_LAYOUT_MANAGERS_STATES_KEY, stripeLayoutManagerStateList);
    }

    @Override
    public boolean useDynamicAppbar() {
        // The dynamic appbar applies only to the VOD storefront, recommendations and recordings
        // types.
        return fragmentType == ItvFragmentType.VOD_STOREFRONT
                || fragmentType == ItvFragmentType.RECOMMENDATIONS
                || fragmentType == ItvFragmentType.RECORDINGS;
    }

    @Override
    public boolean canOverlayAppbar() {
        return firstItemIsPoster;
    }

    /**
     * Stores the recycler for onListContainerLoaded. The decoration is removed before it is added,
     * and all scroll listeners are cleared, so a recreated view never stacks duplicates.
     */
    void onListContainerAvailable(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (DYNAMIC_TOOLBAR) {
            if (useDynamicAppbar()) {
                recyclerView.removeItemDecoration(paddingItemDecoration);
                recyclerView.addItemDecoration(paddingItemDecoration);
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new ScrollListener());
            }
        }
        if (listContainerListener != null) listContainerListener.onAdjustToolbarOverlay(this);
    }

    // one-time check after the initial page has been shown
    private void onListContainerLoaded() {
        // firstItemIsKnown is set only once an adapter is attached, so a call before that leaves
        // the check to be retried later. It relies on the recyclerView field set by
        // onListContainerAvailable.
        if (useDynamicAppbar() && !firstItemIsKnown) {
            if (recyclerView.getAdapter() != null) {
                firstItemIsKnown = true;
                firstItemIsPoster = StripeStyle.isSuperhero(recyclerView.getAdapter().getItemViewType(0));
                if (listContainerListener != null) listContainerListener.onAdjustToolbarOverlay(this);
            }
        }
    }

    @Override
    public void setListContainerPadding(int top) {
        if (DYNAMIC_TOOLBAR) {
            // Ignored until both the recycler and the adapter exist. It only stores the value and
            // does not invalidate the decorations itself.
            if (recyclerView != null && adapter != null) {
                ItvLog.d(TAG, "setListContainerPadding: %d", top);
                listContainerPadding = top;
            }
        }
    }

    /**
     * Message resource the adapter shows for an empty stripe; subclasses can override it.
     */
    protected int getNoResultsMsg() {
        return R.string.generic_msg_nt_stripe_empty;
    }

    protected String getTitle() {
        return null;
    }

    /**
     * Empty hook, called after every subscription delivery.
     */
    void setTitleViewTitle() {
    }

    @Override
    protected View getTitleView(@Nullable ViewGroup container) {
        // Returning null means this fragment supplies no title view.
        return null;
    }

    protected boolean isReadyForEntrance() {
        return true;
    }

}

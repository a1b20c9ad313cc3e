/*
 * Shows a paged grid of VOD items for one category or stripe, refreshed from a PagerPromise whose
 * results can be narrowed by filters. onCreate picks the content parent, seeds the applied filters
 * from the stripe's predefined ones and sets the title. onCreateView and getContentView then build
 * the progress dialog, grid, message and retry button, and onViewCreated subscribes the shared
 * callback to the pager. Each result or error from the pager goes through that callback, which
 * redraws the views and then calls the subclass hooks onArrive or onError. onResume, refresh, a
 * parental lock change and the retry button all ask the same pager for fresh data.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeItemParent;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodFilterResult;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.RecyclerAdapter;
import com.vallenex.android.itvfusion.devices.shared.adapters.StripeItemAdapter;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.interfaces.VodFiltersCloseListener;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.ItemOffsetDecoration;
import com.vallenex.android.itvfusion.devices.shared.views.FragmentLayout;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Pipeline;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply onArrive and onError, which run after the callback has already updated the
 * views for a result or an error.
 */
public abstract class VodFilteredListSharedFragment extends SharedFragment<Stripe> implements VodFiltersCloseListener {
    public static final String TAG = "VodFilteredListSharedFragment";
    protected ItvParentObject mContentParent;
    private TextView messageView;
    private StripeItemAdapter mContentAdapter;
    private RecyclerView list;
    private ProgressDialog progressDialogUpdatingFilters;
    private Button retryBtn;

    /**
     * True when the last result offered at least one available filter; an error sets it back to
     * false.
     */
    protected boolean hasAvailableGroups;
    /**
     * Final and only ever cleared and refilled, so the list object handed to the filter page
     * factory in getPagerPromise stays the same one this fragment updates.
     */
    protected final ArrayList<VodFilterItem> appliedFilters = new ArrayList<>();
    /**
     * Stays null when the stripe has no predefined filters; onVodFiltersClose compares it with
     * appliedFilters.
     */
    protected List<VodFilterItem> predefinedItems = null;

    /**
     * Passes the position of each item the adapter presents to the pager promise's itemHit.
     */
    private final RecyclerAdapter.OnDataPresentedListener scrollListener = new RecyclerAdapter.OnDataPresentedListener() {
        @Override
        public void onDataPresented(ItvParentObject op, int position, int shift) {
            getPagerPromise().itemHit(position);
        }
    };

    /**
     * Bound to this fragment as a UI callback and subscribed as recurring in onViewCreated, so it
     * runs for every page result and every error, not just the first.
     */
    private final Promise.Callback<VodFilterResult> callback = new Promise.UICallback<VodFilterResult>(this) {
        @Override
        protected void onArrival(VodFilterResult filterData) {
            ItvLog.d(TAG, "onArrival()");
            progressDialogUpdatingFilters.dismiss();

            final List<CommonInfo> newItems = filterData.getFilteredVodList();
            // For example, a result with three available filters sets the flag true, and one with
            // none sets it false.
            hasAvailableGroups = filterData.getVodAvailableFilters().size() > 0;

            // The server's active filters replace the local list rather than being merged into it.
            appliedFilters.clear();
            appliedFilters.addAll(filterData.getActiveVodFilters());

            retryBtn.setVisibility(View.INVISIBLE);

            // The adapter is created in getContentView, so this guard covers a result that arrives
            // before that.
            if(mContentAdapter != null){
                mContentAdapter.replaceAll(newItems);
            }

            // An empty result hides the grid and shows the empty-stripe message in its place; a
            // non-empty one reverses this.
            if (newItems.isEmpty()) {
                list.setVisibility(View.INVISIBLE);
                messageView.setText(R.string.generic_msg_nt_stripe_empty);
                messageView.setVisibility(View.VISIBLE);
            } else{
                list.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.INVISIBLE);
            }

            onArrive();
        }

        @Override
        protected void onError(Exception e) {
            ItvLog.d(TAG, "onError()");
            hasAvailableGroups = false;

            progressDialogUpdatingFilters.dismiss();
            messageView.setText(R.string.generic_msg_er_critical_server);
            retryBtn.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);

            // The filters stay for the retry, and the adapter's items are not replaced here.
            mContentAdapter.notifyDataSetChanged();

            list.setVisibility(View.INVISIBLE);

            // The qualifier is required because the anonymous class's own onError(Exception) would
            // otherwise hide the outer no-argument hook from lookup.
            VodFilteredListSharedFragment.this.onError();
        }
    };


    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This content parent decides which page factory getPagerPromise builds.
        mContentParent = parentObject.category;
        String vodTitle = parentObject.getTitle();
        // Predefined filters are copied into appliedFilters here, before the pager and its filter
        // factory exist.
        predefinedItems = VodFilterItem.forStripe(mContentParent);
        if (predefinedItems != null) {
            appliedFilters.addAll(predefinedItems);
        }
        // Title source in order of precedence: the page ad, then the mixed stripe item, then the
        // category title. The second argument is always "GOP_" plus the category title.
        if (itvPageAd != null) {
            setActionBarTitle(itvPageAd.getTitle(), "GOP_" + vodTitle);
        }else if(mixedStripeItem != null){
            setActionBarTitle(mixedStripeItem.getTitle(), "GOP_" + vodTitle);
        } else {
            setActionBarTitle(vodTitle, "GOP_" + vodTitle);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View presentedView = inflater.inflate(R.layout.vod, container, false);
        // The cast assumes the root view of the vod layout is a FragmentLayout.
        FragmentLayout main = (FragmentLayout) presentedView;
        main.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.common_background));
        View controllerView = main.findViewById(R.id.fragment_controller);
        controllerView.setVisibility(View.GONE);
        // The dialog must exist before the callback or reloadResources run, since both use it
        // without a null check.
        progressDialogUpdatingFilters = AppUtils.getFiltersProgressDialog(getActivity());
        return presentedView;
    }

    @Override
    protected View getContentView(ViewGroup container) {
        View presentedView = LayoutInflater.from(getActivity()).inflate(R.layout.vod_filters_content, container, false);
        list = presentedView.findViewById(R.id.vod_filters_content_recycler_view);
        View errorView = presentedView.findViewById(R.id.filters_error_view);
        // The error container stays visible while its retry button and message are hidden one by
        // one, so the callback can show each of them on its own.
        errorView.setVisibility(View.VISIBLE);
        retryBtn = errorView.findViewById(R.id.vod_filter_retry_btn);
        retryBtn.setVisibility(View.INVISIBLE);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only asks the pager for a refresh; the outcome comes back through the
                // recurring callback, which hides the button again on success.
                getPagerPromise().refresh(Pipeline.Priority.MEDIUM);
            }
        });
        messageView = presentedView.findViewById(R.id.vod_filter_message_content);
        messageView.setVisibility(View.INVISIBLE);
        initRecyclerViews();
        return presentedView;
    }

    private void initRecyclerViews() {
        // The adapter starts with an empty list and is filled only by replaceAll in the callback.
        mContentAdapter = new StripeItemAdapter(getContext(),
                hopes,
                parentObject,
                new ArrayList<CommonInfo>(), managers, true);

        int columns;
        // Superhero style asks for the column count with the fixed arguments 1 and 64 instead of
        // the style's item style and poster scaling.
        if(parentObject.style.isSuperhero()){
            columns = AppUtils.getNumColumns(getContext(), 1, 64);
        }else{
            columns = AppUtils.getNumColumns(getContext(), parentObject.style.itemStyle, parentObject.style.posterScaling);
        }

        CustomGridLayoutManager manager = new CustomGridLayoutManager(getActivity(), columns);
        list.setLayoutManager(manager);

        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.vod_item_padding);
        list.addItemDecoration(itemDecoration);

        // Stable ids are switched off for the app library root only.
        if (mContentParent instanceof AppLibraryItem.AppLibraryRoot) {
            mContentAdapter.setHasStableIds(false);
        }
        mContentAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View itemView,
                                    final int i, final long l) {
                try {
                    // Each item view's tag is expected to hold its CommonInfo. A detached fragment
                    // is ignored because there is no activity to handle the click.
                    getMainActivity().onAssetClick((CommonInfo) itemView.getTag(), itemView, parentObject, null);
                } catch (FragmentDetachedException e) {
                    //ignore
                }
            }
        });
        list.setAdapter(mContentAdapter);
        mContentAdapter.setOnDataPresentedListener(scrollListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks for reloaded data; whether a request is actually made is left to
        // checkRefresh.
        reloadResources();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed while its window still exists, since a dialog left showing there
        // is reported as leaked.
        if (progressDialogUpdatingFilters != null && progressDialogUpdatingFilters.isShowing()) {
            progressDialogUpdatingFilters.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.VOD;
    }

    @Override
    public void refresh() {
        // A non-null view means onCreateView has run, so the progress dialog that reloadResources
        // shows already exists.
        if(getView() != null) {
            reloadResources();
        }
    }

    @CallSuper
    protected void reloadResources() {
        // The dialog is shown only when checkRefresh reports a refresh; the callback dismisses it
        // on arrival or error.
        if (getPagerPromise().checkRefresh()) {
            ItvLog.d(TAG, "reloadResources()");
            progressDialogUpdatingFilters.show();
        }
    }

    @Override
    public void notifyParentalLockChanged() {
        reloadResources();
    }

    private PagerPromise<VodFilterResult> pagerPromise;
    /**
     * Built lazily, once per fragment instance, and never rebuilt. The instanceof checks run in
     * order, and only the storefront filter stripe gets appliedFilters. The page size is copied
     * from the parent object's own paging promise.
     */
    protected PagerPromise<VodFilterResult> getPagerPromise() {
        if (pagerPromise == null) {
            ItvSession session = ItvSession.getInstance();
            PagerPromise.BasePageFactory factory;
            if (mContentParent instanceof VodStorefrontManager.VodStorefrontFilterStripe) {
                factory = new PagerPromise.VodFilterPageFactory(session, mContentParent, appliedFilters);
            } else if (mContentParent instanceof AppLibraryItem.AppLibraryRoot) {
                factory = new PagerPromise.AppItemGOPPageFactory(session, mContentParent);
            } else if (mContentParent instanceof StripeItemParent){
                factory = new PagerPromise.MixedStripeGOPPagerFactory(session, (StripeItemParent) mContentParent);
            } else {
                factory = new PagerPromise.CategoryGOPPageFactory(session, mContentParent);
            }
            pagerPromise = new PagerPromise<>(session, factory);
            pagerPromise.setPageSize(parentObject.getPagingPromise().getPageSize());
        }
        return pagerPromise;
    }

    abstract protected void onArrive();

    abstract protected void onError();

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The subscription comes after the view exists because the callback writes to the list,
        // the message view and the retry button.
        super.onViewCreated(view, savedInstanceState);
        // start paging
        hope(getPagerPromise()).subscribeRecurring(callback);
    }

    @Override
    public void onVodFiltersClose() {
        if(getContext() != null && getView() != null) {
            // When the user has removed any predefined filter, the title changes to the all-titles
            // label. For example, predefined [A] with applied [B] gives that label, while applied
            // [A, B] keeps the default title.
            if(predefinedItems != null && !appliedFilters.containsAll(predefinedItems)) {
                updateActionbarTitle(getString(R.string.vod_lbl_filters_all_titles));
            } else {
                updateActionbarTitle();
            }
        }
    }

    @Override
    public boolean isRootFragment() {
        try {
            // A detached fragment is reported as not being the root.
            return getMainActivity().getDrawerController().isRoot(parentObject);
        } catch (FragmentDetachedException e) {
            return false;
        }
    }

    @Override
    protected View getTitleView(ViewGroup container) {
        // There is no separate title view; the title goes in the action bar, set in onCreate.
        return null;
    }

    @Override
    public boolean useAppbarDivider() {
        return true;
    }

    /**
     * A grid layout manager that only turns off predictive item animations, so the RecyclerView
     * runs simple item animations instead.
     */
    public static class CustomGridLayoutManager extends GridLayoutManager {

        public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public CustomGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}

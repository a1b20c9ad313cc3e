/*
 * A tablet VOD list with a filter bar: a button that opens the VodFiltersFragment dialog, a
 * horizontal strip of applied-filter chips and a "clear all" label. All of them read and change
 * the base class's appliedFilters list. Hidden filters are stripped with
 * UIUtils.removeHiddenFilters before counting or drawing, so only visible filters affect the
 * button state. The button's two looks (drawable and text color) are loaded once in onCreateView.
 * The whole bar stays hidden until the base-class hook onArrive decides whether to show it.
 */
package com.vallenex.android.itvfusion.devices.tablets.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;

import com.vallenex.android.backoffice.vod.VodFilterGroup;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.fragments.VodFilteredListSharedFragment;
import com.vallenex.android.itvfusion.devices.shared.interfaces.OnFilterClickListener;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.UIUtils;

import java.util.List;

public class VodFilteredListFragment  extends VodFilteredListSharedFragment implements OnFilterClickListener {
    public static final String TAG = VodFilteredListFragment.class.getSimpleName();

    /**
     * Holds the chips of visible applied filters, which are rebuilt whenever a filter is removed
     * or content arrives.
     */
    private HorizontalScrollView appliedFiltersView;
    private TextView clearFiltersTv;
    private Button showFiltersButton;
    private View filterViewBackground;
    private VodFiltersFragment vodFiltersDialogFragment;
    private Drawable showFiltersBtnHasActiveFiltersDrawable;
    private Drawable showFiltersBtnNoActiveFiltersDrawable;
    private int showFiltersBtnHasActiveFiltersTextColor;
    private int showFiltersBtnNoActiveFiltersTextColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Both button styles are resolved up front, so changeFiltersBtnState only swaps
        // references.
        showFiltersBtnHasActiveFiltersDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vod_filter_btn_with_active_filters_shape, null);
        showFiltersBtnNoActiveFiltersDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vod_filter_btn_without_active_filters_shape, null);
        showFiltersBtnHasActiveFiltersTextColor = ResourcesCompat.getColor(getResources(), R.color.filter_btn_active_filters_text_color, null);
        showFiltersBtnNoActiveFiltersTextColor = ResourcesCompat.getColor(getResources(), R.color.filter_btn_no_active_filters_text_color, null);
        presentView(v);
        // Relies on the views found in getContentView already being assigned at this point.
        setFiltersVisibility(View.GONE);

        return v;
    }

    @Override
    protected View getContentView(ViewGroup container) {
        View v = super.getContentView(container);
        appliedFiltersView = (HorizontalScrollView) v.findViewById(R.id.vod_filters_applied_filters_rv);
        clearFiltersTv = (TextView) v.findViewById(R.id.vod_filter_content_clear_all_filters);
        showFiltersButton = (Button) v.findViewById(R.id.vod_filters_btn);
        filterViewBackground = v.findViewById(R.id.vod_filters_bg);

        // Filter controls are wired only for a filter-stripe parent; any other parent hides the
        // button and the clear label.
        if (mContentParent instanceof VodStorefrontManager.VodStorefrontFilterStripe) {
            clearFiltersTv.setOnClickListener(clearFiltersClickListener);
            showFiltersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) {
                        // The dialog gets the shared pager promise, the live appliedFilters list
                        // and this fragment as its close listener.
                        vodFiltersDialogFragment = VodFiltersFragment.newInstance(getContext(), getPagerPromise(), appliedFilters, VodFilteredListFragment.this);
                        vodFiltersDialogFragment.show(fm, VodFiltersFragment.TAG);
                    }
                }
            });
        } else {
            showFiltersButton.setVisibility(View.GONE);
            clearFiltersTv.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button state on each resume, so filter changes made while the fragment was
        // not resumed show up.
        changeFiltersBtnState(UIUtils.removeHiddenFilters(appliedFilters).size() > 0);
    }

    private void changeFiltersBtnState(boolean hasActiveFilters) {
        // Padding is saved first because setting a background drawable can replace the view's
        // padding with the drawable's own.
        int paddingBottom = showFiltersButton.getPaddingBottom();
        int paddingTop = showFiltersButton.getPaddingTop();
        int paddingRight = showFiltersButton.getPaddingRight();
        int paddingLeft = showFiltersButton.getPaddingLeft();

        ViewCompat.setBackground(showFiltersButton, hasActiveFilters ? showFiltersBtnHasActiveFiltersDrawable : showFiltersBtnNoActiveFiltersDrawable);
        showFiltersButton.setTextColor(hasActiveFilters ? showFiltersBtnHasActiveFiltersTextColor : showFiltersBtnNoActiveFiltersTextColor);
        // The same left icon is set in both states; only the background and text color change.
        showFiltersButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filters_btn_active_filters_icon, 0, 0, 0);
        showFiltersButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }


    @Override
    public void onFilterClicked(VodFilterItem filter) {
        appliedFilters.remove(filter);
        // The chips and the button state use the visible subset, so a removed filter updates both
        // right away.
        List<VodFilterItem> filteredList = UIUtils.removeHiddenFilters(appliedFilters);
        AppUtils.generateFilterView(appliedFiltersView, this, filteredList, VodFilterGroup.APPLIED_FILTERS_VOD_GROUP_ID);
        changeFiltersBtnState(filteredList.size() > 0);
        // Reloads the list content with the filter set that is now reduced.
        reloadResources();
    }

    private final View.OnClickListener clearFiltersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only visible filters are cleared, which leaves hidden ones applied before the
            // reload.
            UIUtils.clearVisibleAppliedFilters(appliedFilters);
            reloadResources();
        }
    };

    private void setFiltersVisibility(int visibility) {
        // The "clear all" label is only shown when some filters are applied
        int clearVisibility = visibility;
        // When visible, the label depends on all applied filters, hidden ones included. For
        // example, one hidden filter and no visible ones still shows "clear all".
        if (visibility == View.VISIBLE) {
            clearVisibility = appliedFilters.size() > 0 ? View.VISIBLE : View.GONE;
        }
        clearFiltersTv.setVisibility(clearVisibility);
        showFiltersButton.setVisibility(visibility);
        filterViewBackground.setVisibility(visibility);
    }

    @Override
    protected void onArrive() {
        // The title switches to "all titles" when predefined items exist but are not all still
        // applied.
        if ((predefinedItems != null) && (!appliedFilters.containsAll(predefinedItems))) {
            updateActionbarTitle(getString(R.string.vod_lbl_filters_all_titles));
        }
        List<VodFilterItem> filteredList = UIUtils.removeHiddenFilters(appliedFilters);
        AppUtils.generateFilterView(appliedFiltersView, this, filteredList, VodFilterGroup.APPLIED_FILTERS_VOD_GROUP_ID);
        changeFiltersBtnState(filteredList.size() > 0);

        // The bar is shown when there are visible filters or filter groups to choose from, and
        // hidden completely otherwise.
        if ((filteredList.size() > 0) || (hasAvailableGroups)) {
            setFiltersVisibility(View.VISIBLE);
        } else {
            setFiltersVisibility(View.GONE);
        }
    }

    @Override
    protected void onError() {
        // INVISIBLE rather than GONE keeps the bar's space in the layout after an error.
        setFiltersVisibility(View.INVISIBLE);
    }
}

/*
 * Lists VOD filter groups, each showing its filters in a flow layout. When any filters are
 * applied, an extra applied-filters group is placed first. Clicking a filter toggles it in the
 * caller's applied list, and clear-all empties the visible ones. Both then call reloadFilters,
 * which asks the pager promise to refresh and shows a progress dialog. The list is rebuilt only
 * inside the callback from getCallback, which replaces the groups, notifies the RecyclerView and
 * dismisses the dialog.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.vod.VodFilterGroup;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodFilterResult;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.interfaces.OnFilterClickListener;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.views.FlowLayout;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;

public class VodFilterGroupsAdapter extends RecyclerView.Adapter<VodFilterGroupsAdapter.VodFilterGroupVH>
        implements OnFilterClickListener {

    private final Context context;
    private final ProgressDialog progressDialog;
    /**
     * Label shown as the name of the synthetic applied-filters group.
     */
    private final String APPLIED_FILTERS_GROUP_NAME;
    private final PagerPromise<VodFilterResult> pagerPromise;
    private final ArrayList<VodFilterGroup> vodFilterGroups = new ArrayList<>();
    /**
     * This is the caller's own list, changed in place by clicks and clear-all, so the caller sees
     * the current selection.
     */
    private final List<VodFilterItem> appliedFilters;
    private Promise.UICallback<VodFilterResult> callback;
    private final View.OnClickListener clearAllFiltersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UIUtils.clearVisibleAppliedFilters(appliedFilters);
            reloadFilters();
        }
    };

    public VodFilterGroupsAdapter(Context context,
                                  PagerPromise<VodFilterResult> callback,
                                  List<VodFilterItem> appliedFilters){
        this.context = context;
        this.progressDialog = AppUtils.getFiltersProgressDialog(context);
        this.APPLIED_FILTERS_GROUP_NAME = context.getResources().
                getString(R.string.vod_lbl_appliet_filters);
        this.pagerPromise = callback;
        this.appliedFilters = appliedFilters;
        // Stable ids come from getItemId below.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public VodFilterGroupVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new VodFilterGroupVH(inflater.inflate(R.layout.vod_filter_group_item, parent,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull VodFilterGroupVH holder, int position) {
        holder.presentItem(vodFilterGroups.get(position));
    }

    @Override
    public int getItemCount() {
        return vodFilterGroups.size();
    }

    @Override
    public long getItemId(int position) {
        // Each id is the group's hashCode, which the stable-id setting uses to match holders
        // across notifyDataSetChanged.
        return vodFilterGroups.get(position).hashCode();
    }

    /**
     * Clears the list, adds the applied group at index 0 only if the applied list is non-empty,
     * then appends the source groups. For example, 2 applied filters and 3 groups give 4 rows,
     * with the applied group first.
     */
    private void replaceAll(ArrayList<VodFilterGroup> source, List<VodFilterItem> appliedFilters){
        vodFilterGroups.clear();
        if(appliedFilters.size() > 0) {
            VodFilterGroup appliedFilterGroup = new VodFilterGroup(VodFilterGroup.APPLIED_FILTERS_VOD_GROUP_ID, APPLIED_FILTERS_GROUP_NAME, appliedFilters);
            vodFilterGroups.add(appliedFilterGroup);
        }
        vodFilterGroups.addAll(source);
    }

    public void reloadFilters(){
        // The dialog is shown only when a refresh actually starts, because only the callback
        // dismisses it.
        if (!pagerPromise.checkRefresh()) {
            return;
        }
        progressDialog.show();
    }

    public Promise.Callback<VodFilterResult> getCallback(Promise.Fragile holder) {
        // The callback is created once. Later calls return the same instance, still bound to the
        // holder passed on the first call.
        if(callback == null){
            callback = new Promise.UICallback<VodFilterResult>(holder) {
                @Override
                protected void onArrival(@Nullable VodFilterResult result) {
                    // Hidden filters and hidden groups are removed from both the server result and
                    // the applied list before the rows are rebuilt.
                    replaceAll(UIUtils.removeHiddenFiltersAndGroups(result.getVodAvailableFilters()), UIUtils.removeHiddenFilters(appliedFilters));
                    notifyDataSetChanged();
                    progressDialog.dismiss();
                }

                @Override
                protected void onError(@NonNull Exception error) {
                    // On error the list is emptied and the dialog dismissed, so the spinner does
                    // not stay on screen.
                    replaceAll(new ArrayList<>(), new ArrayList<>());
                    notifyDataSetChanged();
                    progressDialog.dismiss();
                }
            };
        }
        return callback;
    }

    public void notifyOnParentalLockChanged(){
        reloadFilters();
    }

    @Override
    public void onFilterClicked(VodFilterItem filter) {
        // contains relies on VodFilterItem equality. A filter that is already applied is removed;
        // a new one is inserted at index 0, so the newest selection leads the applied group.
        if (appliedFilters.contains(filter)) {
            appliedFilters.remove(filter);
        } else {
            appliedFilters.add(0, filter);
        }
        reloadFilters();
    }

    class VodFilterGroupVH extends RecyclerView.ViewHolder{
        private final TextView groupName;
        private final TextView clearAllFilters;
        private final FlowLayout filtersView;

        VodFilterGroupVH(@NonNull View itemView) {
            super(itemView);
            groupName = itemView.findViewById(R.id.vod_filter_group_name);
            clearAllFilters = itemView.findViewById(R.id.vod_filter_group_clear_all);
            filtersView = itemView.findViewById(R.id.vod_filters_list);
        }

        void presentItem(VodFilterGroup group){
            groupName.setText(group.getName());

            // Only the applied group gets clear-all. Other groups set it to GONE so a reused
            // holder does not keep the button.
            if(VodFilterGroup.APPLIED_FILTERS_VOD_GROUP_ID.equals(group.getId())){
                clearAllFilters.setVisibility(View.VISIBLE);
                clearAllFilters.setOnClickListener(clearAllFiltersClickListener);
            } else{
                clearAllFilters.setVisibility(View.GONE);
            }

            // This adapter is passed as the click listener, so taps on the generated filter views
            // reach onFilterClicked.
            AppUtils.generateFilterView(filtersView, VodFilterGroupsAdapter.this, group.getFilters(), group.getId());

        }
    }
}

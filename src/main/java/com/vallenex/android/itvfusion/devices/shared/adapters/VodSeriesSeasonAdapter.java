/*
 * Lists a series' seasons as single-line text rows and highlights the season passed to the
 * constructor. The constructor copies the given items into the adapter's own list, and getItem and
 * getData serve that list to the base RecyclerAdapter. Every row uses one layout. Each view holder
 * reads the selected season and the context from the enclosing adapter when it presents an item.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Seasoned;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;

public class VodSeriesSeasonAdapter extends RecyclerAdapter<CommonInfo> {
    private final List<CommonInfo> mDataSet = new ArrayList<>();
    private final Context context;
    private final CommonInfo selectedSeason;

    public VodSeriesSeasonAdapter(Context context, List<CommonInfo> dataSet, Promise.Holder hopes, CommonInfo commonInfo) {
        super(context, hopes);
        this.context = context;
        this.selectedSeason = commonInfo;
        // The entries are copied into a separate list, so adding to or removing from the caller's
        // list later does not change the rows.
        mDataSet.addAll(dataSet);
    }

    @Override
    protected CommonInfo getItem(int i) {
        return mDataSet.get(i);
    }

    @Override
    protected List<CommonInfo> getData() {
        return mDataSet;
    }

    @Override
    public RecyclerVH createViewHolder(View view, int i) {
        return new VodSeriesSeasonViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same layout resource id, so all rows share one view type.
        return R.layout.season_content_item;
    }

    /**
     * The cast fails if the element does not implement Seasoned. A season number of 0 or below
     * gives the plain season label. A season number of 3 passes "3" into the long-name format
     * string.
     */
    private String getSeason(CommonInfo element, Context context) {
        int value = ((Seasoned) element).getSeasonNumber();
        if (value <= 0) {
            return context.getString(R.string.season);
        }
        return context.getString(R.string.generic_lbl_season_long_name, String.valueOf(value));
    }

    private class VodSeriesSeasonViewHolder extends RecyclerAdapter<CommonInfo>.RecyclerVH<CommonInfo> {

        private final TextView name;

        private VodSeriesSeasonViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }

        @Override
        public void presentItem(CommonInfo presentationElement) {
            // The row is highlighted only when its content id equals the selected season's content
            // id. The selected season and its content id must be non-null, or this call throws.
            int nameStyle = selectedSeason.getContentId().equals(presentationElement.getContentId()) ?
                    R.color.details_info_content_text_color : R.color.details_info_text_color_grey;
            name.setText(getSeason(presentationElement, context));
            name.setTextColor(context.getResources().getColor(nameStyle));
            name.setSingleLine(true);
        }
    }

}

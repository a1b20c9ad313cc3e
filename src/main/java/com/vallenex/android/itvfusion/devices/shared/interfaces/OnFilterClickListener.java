/*
 * Callback that receives the VodFilterItem the user selected.
 */
package com.vallenex.android.itvfusion.devices.shared.interfaces;

import com.vallenex.android.backoffice.vod.VodFilterItem;

public interface OnFilterClickListener {

    void onFilterClicked(VodFilterItem selectedFilter);

}

/*
 * Parses a VOD filtering response into four parts: the active filters, the matching count, the
 * available filter groups and the filtered VOD page. A second constructor simply wraps a given
 * list. addNextPage merges a later page's VOD list into this result. On STB layouts, available
 * groups that contain the downloadable filter are dropped.
 */
package com.vallenex.android.backoffice.vod;

import com.vallenex.android.ItvList;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodFilterResult {
    private static final String ACTIVE_VOD_FILTERS = "activeVodFilters";
    private static final String MATCHING_VOD_COUNT = "matchingVods";
    private static final String FILTERED_VOD_LIST = "filteredVods";
    private static final String AVAILABLE_VOD_FILTERS = "availableVodFilters";

    private final ArrayList<VodFilterItem> activeVodFilters = new ArrayList<VodFilterItem>();
    /**
     * Stays -1 for results built from a plain list, which also leave both filter lists empty.
     */
    private int matchingVods = -1;
    private final List<CommonInfo> filteredVodList;
    private final ArrayList<VodFilterGroup> vodAvailableFilters = new ArrayList<VodFilterGroup>();

    public VodFilterResult(List<CommonInfo> filteredVodList) {
        this.filteredVodList = filteredVodList;
    }

    public VodFilterResult(JSONObject jsonObject, int offset) throws JSONException {

        // "matchingVods" is required; getInt throws JSONException if it is missing. The filter
        // arrays below are optional.
        matchingVods = jsonObject.getInt(MATCHING_VOD_COUNT);
        JSONArray activeFiltersJson = jsonObject.optJSONArray(ACTIVE_VOD_FILTERS);
        if (activeFiltersJson != null) {
            for (int i = 0; i < activeFiltersJson.length(); i++) {
                activeVodFilters.add(new VodFilterItem(activeFiltersJson.getJSONObject(i)));
            }
        }

        JSONArray availableFiltersJson = jsonObject.optJSONArray(AVAILABLE_VOD_FILTERS);
        if (availableFiltersJson != null) {
            for (int i = 0; i < availableFiltersJson.length(); i++) {
                VodFilterGroup newValue=new VodFilterGroup(availableFiltersJson.getJSONObject(i));
                // Groups rejected by isValidFilter are skipped, not stored.
                if(isValidFilter(newValue)) {
                    vodAvailableFilters.add(newValue);
                }
            }
        }

        // Without "filteredVods" the list is an immutable empty list.
        if (jsonObject.has(FILTERED_VOD_LIST)) {
            JSONArray filteredVods = jsonObject.getJSONArray(FILTERED_VOD_LIST);
            List<CommonInfo> cis = new ItvList<CommonInfo>().parseFromJSONArray(filteredVods);
            filteredVodList = cis;
        } else {
            filteredVodList = Collections.emptyList();
        }
    }

    public List<VodFilterItem> getActiveVodFilters() {
        return activeVodFilters;
    }

    public int getMatchingVodCount() {
        return matchingVods;
    }

    public List<VodFilterGroup> getVodAvailableFilters() {
        return vodAvailableFilters;
    }

    public List<CommonInfo> getFilteredVodList() {
        return filteredVodList;
    }

    public void addNextPage(VodFilterResult nextPage) {
        // Only the VOD list is merged, via Functions.addNonDuplicates with the next page's list
        // and this result's list; the filters and the count stay as parsed for this result.
        Functions.addNonDuplicates(nextPage.filteredVodList, filteredVodList);
    }


    private boolean isValidFilter(VodFilterGroup vodFilterGroup) {
        // Off STB every group is valid; on STB a group is rejected if any item id equals
        // FILTER_DOWNLOADABLE_ID, e.g. "1201" when isM11() was false.
        if (LayoutUtils.isStb()&&vodFilterGroup!=null) {
            for(VodFilterItem vodFilterItem:vodFilterGroup.getFilters()){
                if(vodFilterItem.getId().equals(VodFilterItem.FILTER_DOWNLOADABLE_ID)){
                    return false;
                }
            }
        }
        return true;
    }
}

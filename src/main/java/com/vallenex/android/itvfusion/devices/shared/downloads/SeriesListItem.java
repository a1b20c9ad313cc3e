/*
 * Groups the downloaded episodes of one series into a single list row and derives the row's order
 * time, display status and counts from those episodes. getDownloadOrderTs feeds the fragment's
 * sort, and getGroupStatusItem picks the episode whose status the row shows. The count methods
 * summarize download state across the episodes.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.offline.DownloadInfoStatus;
import com.vallenex.android.offline.OfflineAssetObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeriesListItem implements ListItem {

    private ItvVodSeriesObject itvVodSeriesObject;
    private List<OfflineAssetObject> vodsList;
    private float progress;
    private DownloadInfoStatus downloadStatus;
    /**
     * Higher weight wins when picking the row's status: Expired, then Failed, Paused, InProgress
     * and Pending, with Ok and Unknown lowest.
     */
    private static final Map<DownloadInfoStatus, Integer> STATUS_WEIGHT_MAP = new HashMap<>();
    static {
        STATUS_WEIGHT_MAP.put(DownloadInfoStatus.Unknown, 0);
        STATUS_WEIGHT_MAP.put(DownloadInfoStatus.Ok, 0);
        STATUS_WEIGHT_MAP.put(DownloadInfoStatus.Pending, 1);
        STATUS_WEIGHT_MAP.put(DownloadInfoStatus.InProgress, 2);
        STATUS_WEIGHT_MAP.put(DownloadInfoStatus.Paused, 3);
        STATUS_WEIGHT_MAP.put(DownloadInfoStatus.Failed, 4);
        STATUS_WEIGHT_MAP.put(DownloadInfoStatus.Expired, 5);
    }

    /**
     * The list is used as given, and the fragment appends to it as more episodes of the same
     * series arrive.
     */
    public SeriesListItem(ItvVodSeriesObject itvVodSeriesObject, List<OfflineAssetObject> vodsList) {
        this.itvVodSeriesObject = itvVodSeriesObject;
        this.vodsList = vodsList;
    }

    public ItvVodSeriesObject getSeriesObject() {
        return itvVodSeriesObject;
    }

    public List<OfflineAssetObject> getVodsList() {
        return vodsList;
    }

    @Override
    public long getItemId() {
        // Hash of the content id, the same key the fragment uses to group episodes.
        return itvVodSeriesObject.getContentId().hashCode();
    }

    /**
     * Latest order time among the episodes, so a series sorts by its newest download; an empty
     * list gives 0.
     */
    public long getDownloadOrderTs() {
        long orderTs = 0;
        for (OfflineAssetObject offlineAssetObject : vodsList) {
            orderTs = Math.max(orderTs, offlineAssetObject.getDownloadOrderTs());
        }
        return orderTs;
    }

    /**
     * Returns the first episode with the highest weight, or null for a null or empty list. The
     * weight lookups unbox to int, so every combined status met must be a key of the map. Example:
     * weights 0, 2, 3, 2 pick the third episode; the strict greater-than keeps the earliest
     * episode on ties.
     */
    public OfflineAssetObject getGroupStatusItem() {
        if (vodsList != null && vodsList.size() > 0) {
            OfflineAssetObject groupStatusItem = vodsList.get(0);
            for (OfflineAssetObject offlineAssetObject : vodsList) {
                int weight = STATUS_WEIGHT_MAP.get(groupStatusItem.getDownloadStatusCombined());
                int weightNew = STATUS_WEIGHT_MAP.get(offlineAssetObject.getDownloadStatusCombined());
                if (weightNew > weight) {
                    groupStatusItem = offlineAssetObject;
                }
            }
            return groupStatusItem;
        }
        return null;
    }

    public int getItemsCount() {
        return vodsList != null ? vodsList.size() : 0;
    }

    /**
     * Counts episodes whose combined status is Ok or Expired; for example, Ok, Expired and Failed
     * give 2.
     */
    public int getDownloadedAndExpiredStatusItemsCount() {
        int count = 0;
        if (vodsList != null && vodsList.size() > 0) {
            for (OfflineAssetObject offlineAssetObject : vodsList) {
                DownloadInfoStatus status = offlineAssetObject.getDownloadStatusCombined();
                if (status == DownloadInfoStatus.Ok || status == DownloadInfoStatus.Expired) {
                    count++;
                }
            }
            return count;
        }
        return count;
    }

    /**
     * Unlike the method above, this reads getDownloadStatus rather than the combined status and
     * counts only Ok.
     */
    public int getDownloadedItemsCount() {
        int count = 0;
        if (vodsList != null && vodsList.size() > 0) {
            for (OfflineAssetObject offlineAssetObject : vodsList) {
                if (offlineAssetObject.getDownloadStatus() == DownloadInfoStatus.Ok) {
                    count++;
                }
            }
            return count;
        }
        return count;
    }
}

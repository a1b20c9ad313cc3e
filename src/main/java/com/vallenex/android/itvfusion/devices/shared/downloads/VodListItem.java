/*
 * Adapts an OfflineAssetObject to the ListItem interface of the downloads list. Its item id and
 * download order timestamp are read from the wrapped asset.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import com.vallenex.android.offline.OfflineAssetObject;

/**
 * Wrapper class for {@link com.vallenex.android.offline.OfflineAssetObject}.
 */
public class VodListItem implements ListItem {

    private OfflineAssetObject offlineAssetObject;

    public VodListItem(OfflineAssetObject offlineAssetObject) {
        this.offlineAssetObject = offlineAssetObject;
    }

    public OfflineAssetObject getOfflineAssetObject() {
        return offlineAssetObject;
    }

    @Override
    public long getItemId() {
        // The id is the content id's hashCode widened to long. Equal content ids always give equal
        // ids, but different content ids can share one.
        return offlineAssetObject.getContentId().hashCode();
    }

    /**
     * Timestamp when the download was ordered
     */
    public long getDownloadOrderTs() {
        return offlineAssetObject.getDownloadOrderTs();
    }

}

package com.vallenex.android.interfaces;

/**
 * Interface for root data
 */

public interface RootAccessInfo
{
    /**
     * Endpoints for search and bulk item or list requests.
     */
    String getSearch();
    String getItemBulk();
    String getListBulk();
    boolean isSearchable();
}

package com.vallenex.android.analytics;

/**
 * Class to hold all information about the selected item inside any screen with rows
 */
public class ContentSelectedObject {

    /**
     * Positions are stored as given; nothing here checks them against itemsCount.
     */
    public int rowPosition;
    public int selectedItemPosition;
    public String pageTitle;
    public String pageType;
    public int itemsCount;
    
    public ContentSelectedObject(int rowPosition, int selectedItemPosition, String pageTitle, String pageType, int itemsCount) {
        super();
        this.rowPosition = rowPosition;
        this.selectedItemPosition = selectedItemPosition;
        this.pageTitle = pageTitle;
        this.pageType = pageType;
        this.itemsCount = itemsCount;
    }        
}

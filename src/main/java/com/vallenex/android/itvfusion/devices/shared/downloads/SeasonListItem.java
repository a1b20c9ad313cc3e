/*
 * Season group row that adds a season number and display name to GroupItem's expand state and
 * children.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import java.util.ArrayList;
import java.util.List;

public class SeasonListItem extends GroupItem {
    /**
     * The name is kept here as well as in GroupItem, because GroupItem does not expose it.
     */
    private String name;
    private int seasonNumber;
    private List<VodListItem> vodListItems;

    public SeasonListItem(int seasonNumber, String name, boolean expanded, List<? extends ListItem> items) {
        super(name, expanded, items);
        this.name = name;
        this.seasonNumber = seasonNumber;
        // Starts empty and is independent of the items passed to the superclass.
        this.vodListItems = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public List<VodListItem> getVodListItems() {
        return vodListItems;
    }
}

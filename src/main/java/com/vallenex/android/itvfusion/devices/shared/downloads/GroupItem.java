/*
 * Base for collapsible list groups: a named header row whose child rows count toward the flat list
 * only while the group is expanded.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import java.util.List;

public abstract class GroupItem implements ListItem {
    private String name;
    private boolean expanded;
    private List<? extends ListItem> items;

    public GroupItem(String name, boolean expanded, List<? extends ListItem> items) {
        this.name = name;
        this.expanded = expanded;
        this.items = items;
    }

    /**
     * The id is the name's hash, so the name must be non-null, and two groups with equal names
     * share an id.
     */
    public long getItemId() {
        return name.hashCode();
    }

    /**
     * Flat row count is the header alone when collapsed and the header plus children when
     * expanded; for example, expanded with 3 children gives 4, and a null child list gives 1.
     */
    public int getItemsCountFlat() {
        return expanded ? 1 + (items != null ? items.size() : 0) : 1;
    }

    public void setItems(List<? extends ListItem> items) {
        this.items = items;
    }

    public List<? extends ListItem> getItems() {
        return items;
    }

    public List<? extends ListItem> getItemsFlat() {
        return expanded ? items : null;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

}

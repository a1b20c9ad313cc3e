/*
 * Builds a popup menu from a list of entries, adding one item per entry. Each item uses the
 * entry's id as its item id and is disabled when the entry is not enabled. The list is kept so
 * callers can read it back or compare it with another list through hasSameMenuEntries.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

public class DownloadOptionsPopupMenu extends PopupMenu {

    /*
     * Flat list of menu entries corresponding to the menu items in the PopupMenu.
     */
    private List<PopupMenuEntry> popupMenuEntries;

    public DownloadOptionsPopupMenu(Context context, View anchor, List<PopupMenuEntry> popupMenuEntries) {
        super(context, anchor);

        this.popupMenuEntries = popupMenuEntries;

        if (popupMenuEntries != null) {
            MenuItem menuItem;
            PopupMenuEntry popupMenuEntry;

            // Clearing first keeps menu positions equal to list indexes, which getItem(count)
            // below relies on to find the item just added.
            getMenu().clear();

            for (int count = 0; count < popupMenuEntries.size(); count++) {
                popupMenuEntry = popupMenuEntries.get(count);
                getMenu().add(Menu.NONE, popupMenuEntry.getId(), Menu.NONE, popupMenuEntry.getTitle());
                if (!popupMenuEntry.isEnabled()) {
                    menuItem = getMenu().getItem(count);
                    menuItem.setEnabled(false);
                }
            }
        }
    }

    /**
     * Compares the lists position by position with isSame, so the same entries in another order
     * count as different; a size mismatch returns false without comparing any entry.
     */
    public boolean hasSameMenuEntries(List<PopupMenuEntry> _popupMenuEntries) {
        if (popupMenuEntries.size() != _popupMenuEntries.size()) {
            return false;
        } else {
            for (int count = 0; count < popupMenuEntries.size(); count++) {
                PopupMenuEntry entry = popupMenuEntries.get(count);
                if (!entry.isSame(_popupMenuEntries.get(count))) {
                    return false;
                }
            }
        }
        return true;
    }

    public List<PopupMenuEntry> getPopupMenuEntries() {
        return popupMenuEntries;
    }
}

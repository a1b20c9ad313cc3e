/*
 * Lets rows report taps on a row view, or on a popup menu item, back to their host.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import android.view.MenuItem;
import android.view.View;

public interface ListItemAdapterCallbacks {
    void onListItemClick(ListItem item, View view);
    void onMenuItemClick(ListItem listItem, View view, MenuItem menuItem);
}

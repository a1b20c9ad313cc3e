package com.vallenex.android.itvfusion.devices.shared.downloads;

import android.text.TextUtils;

/**
 * One entry of a download's options menu: the menu item id, its title and whether it can be chosen.
 */
public class PopupMenuEntry {

    /**
     * The fields are final, so a changed menu needs new entries.
     */
    private final int id;
    private final String title;
    private final boolean enabled;

    public PopupMenuEntry(int id, String title, boolean enabled) {
        this.id = id;
        this.title = title;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Same id, title and enabled state: an open menu showing this entry needs no rebuild. */
    public boolean isSame(PopupMenuEntry other) {
        // A null other gives false. TextUtils.equals treats two null titles as equal.
        return other != null && id == other.id && enabled == other.enabled && TextUtils.equals(title, other.title);
    }
}

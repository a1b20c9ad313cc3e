/*
 * A list row that shows a text button; it holds the button's label, enabled and hidden flags, and
 * an optional tag for the caller.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

public class VodsButtonListItem implements ListItem {

    private String id;
    private CharSequence text;
    private boolean enabled;
    private Object tag;
    private boolean hidden;

    /**
     * Creates a visible button with no tag.
     */
    public VodsButtonListItem(String id, CharSequence text, boolean enabled) {
        this(id, text, enabled, null);
    }

    public VodsButtonListItem(String id, CharSequence text, boolean enabled, Object tag) {
        this.id = id;
        this.text = text;
        this.enabled = enabled;
        this.tag = tag;
    }

    public CharSequence getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The item id is the hash of the string id, so equal ids give equal item ids. A null id throws
     * NullPointerException here.
     */
    @Override
    public long getItemId() {
        return id.hashCode();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Object getTag() {
        return tag;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }
}

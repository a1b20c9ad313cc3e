/*
 * Common type for downloads list rows, each giving a stable adapter id.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

public interface ListItem {
    long getItemId();
}

/*
 * Callbacks for a set of ItvScreenDevice entries: replacement of the whole list, a single
 * addition, a single removal, and one argument-free notification.
 */
package com.vallenex.android.interfaces;

import com.vallenex.android.multiscreen.ItvScreenDevice;

public interface OnItvScreenChangeListener {
	void itvScreenListUpdated(ItvScreenDevice[] itvScreenDevices);
	void itvScreenAdded(ItvScreenDevice itvScreenDevice);
	void itvScreenRemoved(ItvScreenDevice itvScreenDevice);
	void itvScreenAddCompanionDeviceIfPresentedToList();
}

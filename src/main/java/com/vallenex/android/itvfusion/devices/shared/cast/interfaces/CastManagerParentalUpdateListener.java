/*
 * Declares the callback through which the CastManager reports a new cast parental status.
 */
package com.vallenex.android.itvfusion.devices.shared.cast.interfaces;

import com.vallenex.android.itvfusion.devices.shared.cast.CastManager;

public interface CastManagerParentalUpdateListener {
    void onParentalUpdate(CastManager.CastParentalStatus castParentalStatus);
}

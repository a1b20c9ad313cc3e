/*
 * Declares the callback that receives one update's shared info object, two flags, a number, a text
 * and the Cast session it belongs to.
 */
package com.vallenex.android.itvfusion.devices.shared.cast.interfaces;

import com.google.android.gms.cast.framework.CastSession;
import com.vallenex.android.interfaces.CommonInfo;

public interface CastManagerDataListener {
    void receivedData(CommonInfo commonInfo, boolean firstFlag, long value, boolean secondFlag, String text, CastSession castSession);
}

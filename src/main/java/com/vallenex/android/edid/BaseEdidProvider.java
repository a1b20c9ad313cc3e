/*
 * Default EDID provider: getEdidDataPromise wraps a null value through Promise.forValue, and
 * release does nothing.
 */
package com.vallenex.android.edid;

import com.vallenex.android.Bus;
import com.vallenex.android.utils.async.Promise;

public abstract class BaseEdidProvider {

    public Promise<CommonEdidData> getEdidDataPromise(Bus bus) {
        return Promise.forValue(null);
    }

    public void release() {
        // No-op
    }
}

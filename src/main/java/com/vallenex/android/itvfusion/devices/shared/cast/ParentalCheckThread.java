package com.vallenex.android.itvfusion.devices.shared.cast;

import com.vallenex.android.ItvSession;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.itvfusion.devices.shared.runnables.CastParentalCheckRunnable;

/**
 * Works out off the UI thread whether the item being cast (by its uri) is parentally restricted and
 * hands the result to the CastManager, which tells its parental consumers.
 */
class ParentalCheckThread extends Thread {

    /**
     * The check starts only when start() is called. The callback reports only
     * isDeviceParentalRestricted as LOCKED or UNLOCKED.
     */
    ParentalCheckThread(String uri, ExternalSourceType source) {
        super(new CastParentalCheckRunnable(ItvSession.getInstance().getContext(), source, uri,
                (commonInfo, isLocked, restrictedUntil, isDeviceParentalRestricted, deviceId, castSession) -> {
                    final CastManager castManager = CastManager.getInstance();
                    // The flag is stored before the consumers are told, so they see the new value
                    // when notified.
                    castManager.setDeviceParentalRestricted(isDeviceParentalRestricted);
                    castManager.onParentalStatusUpdated(isDeviceParentalRestricted
                            ? CastManager.CastParentalStatus.LOCKED : CastManager.CastParentalStatus.UNLOCKED);
                    // The thread is cleared only after the result has been passed on.
                    castManager.clearParentalCheckThread();
                }, null), "ParentalCheckThread");
    }
}

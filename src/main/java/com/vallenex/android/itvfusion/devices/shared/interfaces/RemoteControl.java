/*
 * Accepts remote keys, one ItvScreenRemoteKey per sendKey call.
 */
package com.vallenex.android.itvfusion.devices.shared.interfaces;

import com.vallenex.android.constants.ItvScreenRemoteKey;

public interface RemoteControl {

    void sendKey(ItvScreenRemoteKey itvScreenRemoteKey);
}

/*
 * Listener with a single callback that receives StbManager.VoiceCommand objects.
 */
package com.vallenex.android.interfaces;

import com.vallenex.android.multiscreen.StbManager;

public interface OnVoiceCommandReceivedListener {

    void onVoiceCommandReceived(StbManager.VoiceCommand voiceCommand);
}

package com.vallenex.android.interfaces;

import com.vallenex.android.constants.ItvScreenRemoteKey;

/**
 * Performs the translation of emulated key events to their actual operations
 */

public interface RemoteKeyEmulator
{
    /**
     * Maps one emulated remote key to its action.
     */
    void emulateKey(ItvScreenRemoteKey key);
}

/*
 * Base for communicators that send string commands to a screen device. sendCommand holds the
 * instance lock and hands off to the subclass's delayed send with a delay of 0. One listener for
 * all instances is kept in a static weak reference.
 */
package com.vallenex.android.multiscreen;

import com.vallenex.android.interfaces.OnCommandReceivedListener;
import com.vallenex.android.interfaces.Singleton;

import java.lang.ref.WeakReference;

public abstract class AbsMseCommunicator implements Singleton {
    /**
     * Stays null until setOnCommandReceivedListener runs. Because the reference is weak, get() can
     * return null once the listener is no longer strongly held elsewhere.
     */
    static WeakReference<OnCommandReceivedListener> mListenerRef;

    static void setOnCommandReceivedListener(OnCommandReceivedListener listener) {
        mListenerRef = new WeakReference<OnCommandReceivedListener>(listener);
    }

    final synchronized void sendCommand(ItvScreenDevice device, String command, boolean isMove) {
        sendCommandDelayed(device, command, isMove, 0);
    }

    protected abstract void sendCommandDelayed(ItvScreenDevice device, String command, boolean isMove, int delay);

    @Override
    public Class<? extends Singleton> hashClass() {
        return getClass();
    }
}

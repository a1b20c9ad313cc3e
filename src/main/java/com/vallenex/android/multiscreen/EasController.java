/*
 * Tracks the current EAS command and forwards it to a single EASListener. An incoming SIGNAL or
 * SWITCH becomes the current command and sets the UI state. A STOP ends the alert only when its
 * code matches the current command. mLastDeliveredCommand records which command object the
 * listener has already received, so repeat deliveries are skipped. setEasListener replays the
 * current command on the UI thread to a newly attached listener; if that command was already
 * delivered, it replays only onEasStart.
 */
package com.vallenex.android.multiscreen;

import android.content.Context;

import com.vallenex.android.ItvSession;
import com.vallenex.android.interfaces.OnEASCommandReceivedListener;
import com.vallenex.android.utils.ItvLog;

public class EasController implements OnEASCommandReceivedListener {

    private static final String TAG = "EasController";

    public static final float EAS_VOLUME = 0.7f;

    private EASListener mEASListener;
    /**
     * Starts as OFF, and only signal, switchToChannel and stopEas change it.
     */
    private UIState.EasState mEasState = UIState.EasState.OFF;

    private StbManager.EASCommand mCommand;
    /**
     * Compared by reference, not by equals, so a new command object with the same content is
     * delivered again.
     */
    private StbManager.EASCommand mLastDeliveredCommand;

    private final EasData mEasData;

    public EasController(final Context context) {
        mEasData = new EasData(context);
    }

    public void setEasListener(EASListener listener) {
        if (mEASListener != listener) {
            mEASListener = listener;
            if (mEASListener != null && isEasActive()) {
                // If the current command has not been delivered yet, for example because it
                // arrived while no listener was set, it is processed in full. Otherwise the new
                // listener only gets onEasStart.
                if (mLastDeliveredCommand != mCommand) {
                    // trigger process
                    ItvSession.getInstance().postOnUIThread(() -> {
                        // EAS may have been stopped before the posted task runs.
                        if (mCommand != null) {
                            processCommand(mCommand);
                        }
                    });
                }else {
                    // command already delivered, only notify the new listener about the start
                    ItvSession.getInstance().postOnUIThread(() -> {
                        if(mEASListener != null) {
                            mEASListener.onEasStart();
                        }
                    });
                }
            }
        }
    }

    public EasData getEasData() {
        return mEasData;
    }

    @Override
    public void onEASCommandReceived(StbManager.EASCommand command) {
        switch (command.getEasType()) {
            case SIGNAL:
            case SWITCH:
                processCommand(command);
                break;
            case STOP:
                // A STOP with a different code, or one that arrives with no current command, is
                // dropped, so an unrelated stop cannot end the running alert.
                if (mCommand != null && mCommand.getEasCode().equals(command.getEasCode())) {
                    processCommand(command);
                }
                break;
        }
    }

    private void processCommand(StbManager.EASCommand easCommand) {
        mCommand = easCommand;
        switch (mCommand.getEasType()) {
            case SIGNAL:
                signal(easCommand);
                break;
            case SWITCH:
                switchToChannel(mCommand);
                break;
            case STOP:
                // Cleared before stopEas, so isEasActive already returns false when the listener's
                // onEasStop runs.
                mCommand = null;
                stopEas();
                break;
        }
    }

    private void signal(StbManager.EASCommand command) {
        ItvLog.d(TAG, "signal()");
        mEasState = UIState.EasState.SIGNAL;
        if (mEASListener != null) {
            mEASListener.onEasStart();
            if (command != mLastDeliveredCommand) {
                mEASListener.onEasSignal(command);
                mLastDeliveredCommand = command;
            }
        }
    }

    public void switchToChannel() {
        if (mCommand != null) {
            switchToChannel(mCommand);
        } else {
            ItvLog.d(TAG, "switchToChannel() ignored! Command is null.");
        }
    }

    private void switchToChannel(StbManager.EASCommand command) {
        ItvLog.d(TAG, "switchToChannel()");
        mEasState = UIState.EasState.SWITCH;
        if (mEASListener != null) {
            mEASListener.onEasStart();
            // An already delivered command is sent again here if it is a SIGNAL. This way, calling
            // switchToChannel() after a signal still moves to the channel.
            if (command != mLastDeliveredCommand || command.getEasType() == StbManager.EASCommand.EasType.SIGNAL) {
                mEASListener.onEasSwitchToChannel(command);
                mLastDeliveredCommand = command;
            }
        }
    }

    public boolean isCrawlerRunning() {
        return mEasState == UIState.EasState.SIGNAL;
    }

    public boolean isSwitchedToEasChannel() {
        return mEasState == UIState.EasState.SWITCH;
    }

    public boolean isEasActive() {
        return getEasCommand() != null;
    }

    public void stopEas() {
        stopEas(0);
    }

    /**
     * Does not clear mCommand. After a direct call, isEasActive stays true unless a matching STOP
     * has also gone through processCommand.
     */
    public void stopEas(final int signalStrength) {
        ItvLog.d(TAG, "stopEas()");
        mEasState = UIState.EasState.OFF;
        if (mEASListener != null) {
            mEASListener.onEasStop(signalStrength);
        }
    }

    public StbManager.EASCommand getEasCommand() {
        return mCommand;
    }

}

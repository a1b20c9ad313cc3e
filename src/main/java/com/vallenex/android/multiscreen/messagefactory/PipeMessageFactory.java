/*
 * Builds plain-text command strings whose fields are joined with "|". The command name comes
 * first, then the customer ID from StbManager, then values for that command. StringBuilder appends
 * a null value as the text "null", so a null random number gives a final field of "null".
 */
package com.vallenex.android.multiscreen.messagefactory;

import com.vallenex.android.constants.ItvScreenRemoteKey;
import com.vallenex.android.multiscreen.StbManager;

public class PipeMessageFactory extends AbsMessageFactory {
    private static final String STOP_CMD = "MSE_cmd_StopPlayback";
    private static final String HELLO_CMD = "MSE_cmd_Hello";
    private static final String PUSH_CMD = "MSE_cmd_PushContent";
    private static final String PULL_CMD = "MSE_cmd_PullContent";
    private static final String REMOTE_KEY_CMD = "MSE_cmd_RemoteKey";
    private static final String SEPARATOR = "|";



    /**
     * Has four fields: command, customer ID, device name and the name() of StbManager's device
     * type.
     */
    public static String newHelloMessage() {
        final StringBuilder buf = new StringBuilder();
        buf.append(HELLO_CMD).append(SEPARATOR);
        buf.append(StbManager.customerId).append(SEPARATOR);
        buf.append(StbManager.deviceName).append(SEPARATOR);
        buf.append(StbManager.deviceType.name());

        return buf.toString();
    }

    /**
     * For example, randomNum 42 gives "MSE_cmd_PullContent|" + customerId + "|42".
     */
    public static String newPullMessage(Integer randomNum) {
        final StringBuilder buf = new StringBuilder();
        buf.append(PULL_CMD).append(SEPARATOR);
        buf.append(StbManager.customerId).append(SEPARATOR);
        buf.append(randomNum);

        return buf.toString();    }

    /**
     * Field order is command, customer ID, uri, position and random number. A null position shows
     * up as "null".
     */
    public static String newPushMessage(String uri, Integer position, Integer randomNum, String contentType) {
        final StringBuilder buf = new StringBuilder();
        buf.append(PUSH_CMD).append(SEPARATOR);
        buf.append(StbManager.customerId).append(SEPARATOR);
        buf.append(uri).append(SEPARATOR);
        buf.append(position).append(SEPARATOR);
        buf.append(randomNum);

        return buf.toString();
    }

    /**
     * Has three fields: command, customer ID and the key's remote key value. key must not be null.
     */
    public static String newRemoteKeyMessage(final ItvScreenRemoteKey key, final Integer randomNum) {
        final StringBuilder buf = new StringBuilder();
        buf.append(REMOTE_KEY_CMD).append(SEPARATOR);
        buf.append(StbManager.customerId).append(SEPARATOR);
        buf.append(key.getRemoteKey());

        return buf.toString();
    }

    /**
     * Same layout as pull: command, customer ID and random number.
     */
    public static String newStopCommand(final Integer randomNum) {
        final StringBuilder buf = new StringBuilder();
        buf.append(STOP_CMD).append(SEPARATOR);
        buf.append(StbManager.customerId).append(SEPARATOR);
        buf.append(randomNum);

        return buf.toString();
    }
}

/*
 * Checked throwable, since it extends Throwable directly, that carries either a wrapped exception
 * or a message.
 */
package com.vallenex.android.itvfusion.devices.shared.throwables;

public class FragmentDetachedException extends Throwable {

    private static final long serialVersionUID = 1L;

    public FragmentDetachedException(Exception e) {
        super(e);
    }
    public FragmentDetachedException(String message) {
        super(message);
    }
}

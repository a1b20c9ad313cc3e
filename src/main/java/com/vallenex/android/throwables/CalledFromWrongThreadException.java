/*
 * Checked throwable carrying only a message; it extends Throwable directly, not Exception.
 */
package com.vallenex.android.throwables;

public class CalledFromWrongThreadException extends Throwable
{
    private final static long serialVersionUID = 1l;

    public CalledFromWrongThreadException(String message)
    {
        super(message);
    }
}

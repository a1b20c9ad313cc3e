/*
 * Checked exception that can be raised bare, with a message, or wrapping another exception as its
 * cause.
 */
package com.vallenex.android.throwables;

public class EmergencyReleaseException extends Exception
{
    public EmergencyReleaseException()
    {
        super();
    }

    public EmergencyReleaseException(Exception e)
    {
        super(e);
    }

    public EmergencyReleaseException(String string)
    {
        super(string);
    }
}

/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.vallenex.android.throwables;

public class UnknownScreenTypeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public UnknownScreenTypeException(String string)
    {
        super(string);
    }
}

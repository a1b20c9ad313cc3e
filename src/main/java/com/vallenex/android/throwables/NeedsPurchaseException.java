/*
 * Checked exception with a fixed message saying the requested item is not purchased.
 */
package com.vallenex.android.throwables;

public class NeedsPurchaseException extends Exception
{
    public NeedsPurchaseException()
    {
        super("Item you are trying to play is not purchased!");
    }
}

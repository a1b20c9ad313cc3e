/*
 * Unchecked exception with a fixed quota-warning message, so callers need not declare it.
 */
package com.vallenex.android.throwables;

public class InsufficientQuotaException extends RuntimeException
{
    public InsufficientQuotaException()
    {
        super("You have reached the quota warning percentage!");
    }
}

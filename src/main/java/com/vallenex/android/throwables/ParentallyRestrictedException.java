/*
 * Checked exception for parental restriction that can carry the related CommonInfo, which is null
 * when the exception is built from a reason alone. Two empty nested exception types sit alongside
 * it.
 */
package com.vallenex.android.throwables;

import com.vallenex.android.interfaces.CommonInfo;

public class ParentallyRestrictedException extends Exception
{
    private CommonInfo parental;

    public static class ContentExpiredException extends Exception{}
    public static class InfoException extends Exception{}

    public ParentallyRestrictedException(String reason)
    {
        this(null, reason);
    }

    public ParentallyRestrictedException(CommonInfo parental, String reason)
    {
        super(reason);
        this.parental = parental;
    }

    public CommonInfo getParental()
    {
        return parental;
    }
}

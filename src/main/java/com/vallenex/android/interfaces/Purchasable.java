/*
 * Lets an item expose purchase data held in a separate PurchasableUnit. Each PurchasableUnit
 * getter here is a default method that forwards to getPurchasableUnit(). That method must not
 * return null, or every forwarded call throws NullPointerException.
 */
package com.vallenex.android.interfaces;

public interface Purchasable extends PurchasableUnit
{
    PurchasableUnit getPurchasableUnit();
    void setPurchasableUnit(PurchasableUnit purchasableUnit);
    default double getPrice()
    {
        return getPurchasableUnit().getPrice();
    }

    default boolean isFree()
    {
        return getPurchasableUnit().isFree();
    }

    default boolean isPurchased()
    {
        return getPurchasableUnit().isPurchased();
    }

    default boolean isExpiredRent()
    {
        return getPurchasableUnit().isExpiredRent();
    }

    default int getRentHours()
    {
        return getPurchasableUnit().getRentHours();
    }

    default long getDueDate()
    {
        return getPurchasableUnit().getDueDate();
    }

    default String getPlayableId()
    {
        return getPurchasableUnit().getPlayableId();
    }

    default String getPurchaseProofToken()
    {
        return getPurchasableUnit().getPurchaseProofToken();
    }

}

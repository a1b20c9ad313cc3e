/*
 * Accessors for an item's purchase state: price, free flag, purchased and expired-rent flags, rent
 * hours, due date, playable id and purchase proof token. The string constants are keys prefixed
 * with "PurchasableUnit.", and Purchasable forwards every accessor here to a held unit.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

/**
 * Interface for the purchase-related parts of an item
 */

public interface PurchasableUnit extends Parcelable
{
    /** Conjoined ItvPlayableObject fields */
    String PLAYABLE_ID = "PurchasableUnit.playable_id";
    String PURCHASED_BROWSE = "PurchasableUnit.purchased_browse";
    String PURCHASED = "PurchasableUnit.purchased";
    String PRICE = "PurchasableUnit.price";
    String RENT_TIME = "PurchasableUnit.rent_days";
    String PURCHASE_PROOF_TOKEN = "PurchasableUnit.purchase_proof_token";
    String DUE_DATE = "PurchasableUnit.due_date";
    String RENT_HOURS = "PurchasableUnit.rent_hours";

    double getPrice();
    boolean isFree();
    boolean isPurchased();
    boolean isExpiredRent();
    int getRentHours();
    long getDueDate();
    String getPlayableId();
    String getPurchaseProofToken();
}

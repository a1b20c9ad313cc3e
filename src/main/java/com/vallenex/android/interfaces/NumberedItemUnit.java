/*
 * Parcelable contract for an item carrying an integer number and a formatted string form of that
 * number.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

public interface NumberedItemUnit extends Parcelable {

    String NUMBER = "NumberedItemUnit.number";

    int getNumber();

    String getNumberAsString(String hashString, int minDigits, boolean replaceByHashedString);
}

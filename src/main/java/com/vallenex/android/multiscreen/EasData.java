/*
 * Holds the key-block duration in seconds, read once from an integer resource when the object is
 * constructed.
 */
package com.vallenex.android.multiscreen;

import android.content.Context;

import com.vallenex.android.R;

public class EasData {
    public int easkeyblockseconds;

    public EasData(Context context) {
        easkeyblockseconds = context.getResources().getInteger(R.integer.easkeyblockseconds);
    }
}

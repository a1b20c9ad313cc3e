/*
 * Single-method contract that returns an ad ID string for a given Android Context.
 */
package com.vallenex.android.ad_id;

import android.content.Context;

public interface AdIdHandler {
    String getAdId(Context context);
}

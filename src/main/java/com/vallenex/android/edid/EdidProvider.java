/*
 * Context-taking provider that ignores its context and keeps the base class's null-data defaults.
 */
package com.vallenex.android.edid;

import android.content.Context;

@SuppressWarnings("unused")
public class EdidProvider extends BaseEdidProvider {

    public EdidProvider(Context context) {
        // Do nothing
    }
}

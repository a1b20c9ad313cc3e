/*
 * Supplies an ad ID through an optional AdIdHandler. init tries to load a bundled implementation
 * class by name, setImpl installs the handler, and getAdId asks the handler and caches the answer.
 */
package com.vallenex.android.ad_id;

import android.content.Context;

import com.vallenex.android.utils.ItvLog;

public class AdIdWrapper {
    private static final String TAG = "AdIdWrapper";

    private static final String AD_ID_IMPL = "com.vallenex.lib.ad_id.AdIdImpl";
    private static AdIdHandler impl;
    private static String adId;

    public static void init() {
        try {
            // Loads the optional implementation class, if it is bundled
            Class.forName(AD_ID_IMPL);
            ItvLog.d(TAG, "AdId implementation is: " + impl);
        } catch (ClassNotFoundException ex) {
            // If the class is absent, any handler set earlier is cleared, so getAdId can return
            // only an already cached value or null.
            ItvLog.d(TAG, "No AdId integration", ex);
            impl = null;
        }
    }

    public static void setImpl(AdIdHandler impl) {
        AdIdWrapper.impl = impl;
    }

    public static String getAdId(Context context) {
        // A null answer is not cached, so the handler is asked again on the next call.
        if (adId == null && impl != null) {
            adId = impl.getAdId(context);
        }

        return adId;
    }
}

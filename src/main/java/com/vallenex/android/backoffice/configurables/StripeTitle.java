/*
 * Holds a visibility flag and a map of localized titles. Both lookups, by the current locale or by
 * a given language code, are handed to UIUtils over the same map.
 */
package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.utils.UIUtils;

public class StripeTitle {

    final boolean isShown;
    private ArrayMap<String, String> titles;

    StripeTitle(boolean isShown, ArrayMap<String, String> titles) {
            this.isShown = isShown;
            this.titles = titles;
        }

    String getTitle() {
        return UIUtils.getStringForCurrentLocale(titles);
    }

    String getTitleForLanguageCode(String languageCode) {
        return UIUtils.getStringForLanguageCode(titles, languageCode);
    }

    /**
     * Replaces the whole map, so later getTitle calls resolve against the new one.
     */
    void setTitles(ArrayMap<String, String> titles) {
        this.titles = titles;
    }

    ArrayMap<String, String> getTitles() {
        return titles;
    }
}

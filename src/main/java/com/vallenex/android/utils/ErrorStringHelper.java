/*
 * Appends a configured suffix to chosen error strings. init resolves each name in a resource array
 * to a string id, keeps the ids it finds, and loads the suffix; getString then adds a space and
 * that suffix for kept ids. Until init runs, getString returns plain strings.
 */
package com.vallenex.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.vallenex.android.R;

import java.util.HashSet;
import java.util.Set;

public class ErrorStringHelper {

    private static String ERROR_SUFFIX = "";
    private static final Set<Integer> ERROR_STR_KEYS = new HashSet<>();

    public static void init(Context context) {
        Resources res = context.getResources();
        String[] stringIds = res.getStringArray(R.array.error_keys_suffixed);
        for (String stringId : stringIds) {
            int id = res.getIdentifier(stringId, "string", context.getPackageName());
            // getIdentifier returns 0 for an unknown name, so such names are skipped.
            if (id != 0) {
                ERROR_STR_KEYS.add(id);
            }
        }

        ERROR_SUFFIX = res.getString(R.string.error_suffix);
    }

    public static String getString(Context context, int stringId) {
        String res = context.getString(stringId);
        if (!TextUtils.isEmpty(ERROR_SUFFIX) && ERROR_STR_KEYS.contains(stringId)) {
            res += " " + ERROR_SUFFIX;
        }

        return res;
    }
}

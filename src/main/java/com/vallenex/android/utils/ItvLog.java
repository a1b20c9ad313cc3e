/*
 * Wraps `android.util.Log` with a severity dispatcher, formatting overloads and a `describe`
 * helper. `log` maps a numeric severity onto the e/w/i/d/v methods. The varargs overloads format
 * with `Locale.ROOT` before writing. `describe` turns Bundles and arrays into readable text by
 * recursing through `append`.
 */
package com.vallenex.android.utils;

import android.os.Bundle;
import android.util.Log;

import com.vallenex.m11.client.sdk.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * Log wrapper. Debug, verbose and parameter output is disabled;
 * info, warning, error and wtf entries go straight to logcat.
 */
public class ItvLog {

    public final static boolean DEBUG = false;
    private static final boolean PARTNER = false;

    private static final boolean ERROR = true;
    private static final boolean INFO = true;
    private static final boolean WARNING = true;
    private static final boolean WTF = true;
    /**
     * Written by `logDebugAsInfo` together with `Logger.LOG_DEBUG_AS_INFO`, so both flags hold the
     * value last passed there.
     */
    public static boolean IS_FIRE_TV;

    public static void logDebugAsInfo(boolean yes) {
        IS_FIRE_TV = yes;
        Logger.LOG_DEBUG_AS_INFO = yes;
    }

    /**
     * Codes accepted by `log`, from 0 (most severe) to 4 (least).
     */
    public static final int SEVERITY_ERROR = 0;
    public static final int SEVERITY_WARNING = 1;
    public static final int SEVERITY_INFO = 2;
    public static final int SEVERITY_DEBUG = 3;
    public static final int SEVERITY_VERBOSE = 4;

    private static final int LOGCAT_MAX_LENGTH = 3950;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogSeverity {
    }

    /**
     * Severity 3, severity 4 and any value outside 0..4, such as 7 or -1, reach the debug or
     * verbose overloads, whose bodies are empty.
     */
    public static void log(@LogSeverity int severity, String tag, String message, Throwable throwable) {
        switch (severity) {
            case SEVERITY_ERROR:
                e(tag, message, throwable);
                break;
            case SEVERITY_WARNING:
                w(tag, message, throwable);
                break;
            case SEVERITY_INFO:
                i(tag, message, throwable);
                break;
            case SEVERITY_DEBUG:
                d(tag, message, throwable);
                break;
            case SEVERITY_VERBOSE:
            default:
                v(tag, message, throwable);
                break;
        }
    }

    public static void v(String tag, String message) {
    }

    public static void v(String tag, String message, Throwable throwable) {
    }

    public static void v(String tag, String message, Object... args) {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * A call such as `i(tag, "x", throwable)` binds here rather than to the varargs overload,
     * because Java prefers the fixed-arity match.
     */
    public static void i(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    /**
     * `Locale.ROOT` keeps output stable: `String.format(Locale.ROOT, "%.1f", 1.5)` gives "1.5"
     * even where the device locale uses a comma. A mismatched format throws
     * `IllegalFormatException` to the caller.
     */
    public static void i(String tag, String message, Object... args) {
        Log.i(tag, String.format(Locale.ROOT, message, args));
    }

    public static void d(String tag, String message) {
    }

    public static void dJson(String tag, String description, String json) {
    }

    public static void dFull(String tag, String description, String message) {
    }

    public static void d(String tag, String message, Throwable throwable) {
    }

    public static void d(String tag, String message, Object... args) {
    }

    public static void p(String tag, String params) {
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void w(String tag, String message, Object... args) {
        Log.w(tag, String.format(Locale.ROOT, message, args));
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void e(String tag, String message, Object... args) {
        Log.e(tag, String.format(Locale.ROOT, message, args));
    }

    public static void wtf(String tag, String message) {
        Log.wtf(tag, message);
    }

    public static void wtf(String tag, String message, Throwable throwable) {
        Log.wtf(tag, message, throwable);
    }

    /**
     * `describe(null)` returns "null" through `String.valueOf`; `new Object[]{1, "a"}` gives "[1,
     * a]".
     */
    public static String describe(Object object) {
        return append(object, new StringBuilder()).toString();
    }

    /**
     * A Bundle is checked before `Object[]`. Primitive arrays such as `int[]` are not `Object[]`,
     * so they fall through to `String.valueOf`.
     */
    private static StringBuilder append(Object object, StringBuilder builder) {
        if (object instanceof Bundle) {
            return append((Bundle) object, builder);
        } else if (object instanceof Object[]) {
            return append((Object[]) object, builder);
        }
        return builder.append(String.valueOf(object));
    }

    /**
     * Entries follow `keySet` order with no separator between them; a bundle holding "id" mapped
     * to 5 yields " (Bundle: (id 5))".
     */
    private static StringBuilder append(Bundle bundle, StringBuilder builder) {
        builder.append(" (Bundle: ");
        for (String key : bundle.keySet()) {
            builder.append('(').append(key).append(' ');
            append(bundle.get(key), builder);
            builder.append(')');
        }
        return builder.append(')');
    }

    /**
     * Every element is followed by ", ", and `setLength` then trims the final one. The length
     * guard keeps an empty array as "[]" instead of cutting into the opening bracket.
     */
    private static StringBuilder append(Object[] array, StringBuilder builder) {
        builder.append('[');
        if (array.length > 0) {
            for (Object object : array) {
                append(object, builder).append(", ");
            }
            builder.setLength(builder.length() - 2);
        }
        return builder.append(']');
    }
}

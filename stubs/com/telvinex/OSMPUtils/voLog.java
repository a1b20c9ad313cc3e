// Stand-in for the player SDK: the SDK's log helper, on android.util.Log.
package com.telvinex.OSMPUtils;

import android.util.Log;

public class voLog {
    public static boolean enablePrintLog() { return Log.isLoggable("OSMP", Log.DEBUG); }
    public static void v(String tag, String fmt, Object... args) { Log.v(tag, format(fmt, args)); }
    public static void d(String tag, String fmt, Object... args) { Log.d(tag, format(fmt, args)); }
    public static void i(String tag, String fmt, Object... args) { Log.i(tag, format(fmt, args)); }
    public static void w(String tag, String fmt, Object... args) { Log.w(tag, format(fmt, args)); }
    public static void e(String tag, String fmt, Object... args) { Log.e(tag, format(fmt, args)); }
    public static void i2(String fmt, Object... args) { Log.i("OSMP", format(fmt, args)); }

    private static String format(String fmt, Object... args) {
        try {
            return args.length == 0 ? fmt : String.format(fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }
}

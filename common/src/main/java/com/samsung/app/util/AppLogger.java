/*
 * Routes messages to android.util.Log. LogE and LogM always write, LogM at info level, while LogD,
 * LogI and LogV write only after setDebugLevel(true) sets the shared static flag.
 */
package com.samsung.app.util;

import android.util.Log;

public class AppLogger {

    /**
     * Starts false, so debug output is off by default.
     */
    private static boolean debug_logging = false;

    public static void setDebugLevel(boolean flag) {
        debug_logging = flag;
    }

    public static void LogE(String Tag, String data) {
        Log.e(Tag, data);
    }

    public static void LogM(String Tag, String data) {
        Log.i(Tag, data);
    }

    public static void LogD(String Tag, String data) {
        if (debug_logging)
            Log.d(Tag, data);
    }

    public static void LogI(String Tag, String data) {
        if (debug_logging)
            Log.i(Tag, data);
    }

    public static void LogV(String Tag, String data) {
        if (debug_logging)
            Log.v(Tag, data);
    }
}

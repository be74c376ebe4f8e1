/*
 * Wraps android.util.Log so each level method decides at call time whether to print. On builds
 * where Constants.USER_BUILD is false, every message goes straight to Log. On user builds each
 * call reads the runtime.sdm.debug property, default "W", maps its first letter to a level with
 * toLevel, and combines it with Log.isLoggable for the tag. If isLoggable throws
 * IllegalArgumentException for the tag, a fixed note is logged at the same level in place of the
 * message.
 */
package com.samsung.app.util;

import android.os.SystemProperties;
import android.util.Log;

import com.samsung.sdm.Constants;

/**
 * Simple Log Controller
 */
public final class Logger {

    private static final String DEFAULT_LEVEL = "W";
    private static final String RUNTIME_SDM_DEBUG = "runtime.sdm.debug";

    /**
     * Fixed at class load; on user builds the property is re-read on every call, so changing it
     * takes effect without a restart.
     */
    private static final boolean PRINTINGALL = (Constants.USER_BUILD) ? false : true;

    /**
     * Only the first character counts; lower-case or unknown letters fall back to WARN, and an
     * empty string makes charAt throw StringIndexOutOfBoundsException.
     */
    public static int toLevel(String level) {
        int result = Log.WARN; // D : 3, V : 2, I : 4 W : 5 E : 6 A : 7
        switch (level.charAt(0)) {
            case 'W':
                result = Log.WARN; // 5 
                break;
            case 'D':
                result = Log.DEBUG; //3
                break;
            case 'V':
                result = Log.VERBOSE; //2
                break;
            case 'I':
                result = Log.INFO; //4
                break;
            case 'E':
                result = Log.ERROR; //6
                break;
            case 'A':
                result = Log.ASSERT; //7
                break;
        }
        return result;
    }

    /**
     * Verbose logging wrapper
     *
     * @param tag
     * @param msg
     */
    public static void v(String tag, String msg) {
		if (PRINTINGALL) {
			Log.v(tag, msg);
		}
		else {
			String rtimedebug = SystemProperties.get(RUNTIME_SDM_DEBUG, DEFAULT_LEVEL);
			try {
				// Both tests must pass: the tag loggable at VERBOSE and the property at V (2);
				// with the default "W" (5) the second test fails, so nothing prints.
				if (Log.isLoggable(tag, Log.VERBOSE) && (toLevel(rtimedebug) <= Log.VERBOSE)) {
					Log.v(tag, msg);
				}
			} catch (IllegalArgumentException e)
			{
				// The fixed note still marks that something was logged, using the same tag and
				// level.
				Log.v(tag, "Log tag is too long");
			}

		}
    }

    /**
     * Verbose logging wrapper
     *
     * @param tag
     * @param msg
     */
    public static void v(String tag, String msg, Throwable tr) {
        // Same gate as the two-argument form; the throwable's stack trace is printed with the
        // message.
        if (PRINTINGALL) {
        	Log.v(tag, msg, tr);
        }
        else {
			String rtimedebug = SystemProperties.get(RUNTIME_SDM_DEBUG, DEFAULT_LEVEL);
			try {
				if (Log.isLoggable(tag, Log.VERBOSE) && (toLevel(rtimedebug) <= Log.VERBOSE)) {
					Log.v(tag, msg, tr);
				}
			} catch (IllegalArgumentException e)
			{
				Log.v(tag, "Log tag is too long");
			}
        }
    }
    
    /**
     * Debug logging wrapper
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        if (PRINTINGALL) {
        	Log.d(tag, msg);
        }    
        else {
			String rtimedebug = SystemProperties.get(RUNTIME_SDM_DEBUG, DEFAULT_LEVEL);
			try {
				// With the property at "D" (3) debug passes when the tag is loggable at DEBUG; "V"
				// (2) also passes since 2 <= 3.
				if (Log.isLoggable(tag, Log.DEBUG) && (toLevel(rtimedebug) <= Log.DEBUG)) {
					Log.d(tag, msg);
				}
			} catch (IllegalArgumentException e)
			{
				Log.d(tag, "Log tag is too long");
			}
        }
    }
    
    /**
     * Debug logging wrapper
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (PRINTINGALL) {
        	Log.d(tag, msg, tr);
        }
        else {
			String rtimedebug = SystemProperties.get(RUNTIME_SDM_DEBUG, DEFAULT_LEVEL);
			try {
				if (Log.isLoggable(tag, Log.DEBUG) && (toLevel(rtimedebug) <= Log.DEBUG)) {
					Log.d(tag, msg, tr);
				}
			} catch (IllegalArgumentException e)
			{
				Log.d(tag, "Log tag is too long");
			}
        }
    }
    /**
     * Info Level logging wrapper
     *
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg) {
        if (PRINTINGALL) {
        	Log.i(tag, msg);
        }
        else {
			String rtimedebug = SystemProperties.get(RUNTIME_SDM_DEBUG, DEFAULT_LEVEL);
			try {
				// "I" (4), "D" and "V" pass this test; "W" and higher block info even if the tag
				// is loggable.
				if (Log.isLoggable(tag, Log.INFO) && (toLevel(rtimedebug) <= Log.INFO)) {
					Log.i(tag, msg);
				}
			} catch (IllegalArgumentException e)
			{
				Log.i(tag, "Log tag is too long");
			}
        }
    }

    /**
     * Info Level logging wrapper
     *
     * @param tag
     * @param msg
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (PRINTINGALL) {
        	Log.i(tag, msg, tr);
        }
        else {
			String rtimedebug = SystemProperties.get(RUNTIME_SDM_DEBUG, DEFAULT_LEVEL);
			try {
				if (Log.isLoggable(tag, Log.INFO) && (toLevel(rtimedebug) <= Log.INFO)) {
					Log.i(tag, msg, tr);
				}
			} catch (IllegalArgumentException e)
			{
				Log.i(tag, "Log tag is too long");
			}
        }
    }
    /**
     * Warning level logging wrapper
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg) {
		if (PRINTINGALL) {
			Log.w(tag, msg);
		}
		else {
			String rtimedebug = SystemProperties.get(RUNTIME_SDM_DEBUG, DEFAULT_LEVEL);
			try {
				// Warnings use OR: the default "W" passes alone since 5 >= 5, while a more verbose
				// setting such as "D" (3) leaves printing to the tag's isLoggable result.
				if ((toLevel(rtimedebug) >= Log.WARN) || (Log.isLoggable(tag, Log.WARN))) {
					Log.w(tag, msg);
				}
			} catch (IllegalArgumentException e) {
			    Log.w(tag, "Log tag is too long");
			}
        }
    }
    /**
     * Warning level logging wrapper
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg, Throwable tr) {
		if (PRINTINGALL) {
			Log.w(tag, msg, tr);
		}
		else {
			String rtimedebug = SystemProperties.get(RUNTIME_SDM_DEBUG, DEFAULT_LEVEL);
			try {
				if ((toLevel(rtimedebug) >= Log.WARN) || (Log.isLoggable(tag, Log.WARN))) {
					Log.w(tag, msg, tr);
				}
			} catch (IllegalArgumentException e) {
				Log.w(tag, "Log tag is too long");
			}
        }
    }
    /**
     *
     * @param tag
     * @param tr
     */
    public static void w(String tag, Throwable tr) {
		// Logs only the throwable, under the same gate as the other warning methods.
		if (PRINTINGALL) {
			Log.w(tag, tr);
		}
		else {
			String rtimedebug = SystemProperties.get(RUNTIME_SDM_DEBUG, DEFAULT_LEVEL);
			try {
				if ((toLevel(rtimedebug) >= Log.WARN) || (Log.isLoggable(tag, Log.WARN))) {
					Log.w(tag, tr);
				}
			} catch (IllegalArgumentException e) {
				Log.w(tag, "Log tag is too long");
			}
        }
    }
    /**
     * Error logging wrapper.
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        if (PRINTINGALL) {
        	Log.e(tag, msg);
        }
        else {
			String rtimedebug = SystemProperties.get(RUNTIME_SDM_DEBUG, DEFAULT_LEVEL);
			try {
				// Errors reuse the WARN threshold for the property, so "W", "E" and "A" let them
				// through; otherwise the tag must be loggable at ERROR.
				if ((toLevel(rtimedebug) >= Log.WARN) || (Log.isLoggable(tag, Log.ERROR))) {
					Log.e(tag, msg);
				}
			} catch (IllegalArgumentException e) {
				Log.e(tag, "Log tag is too long");
			}
        }
    }
    /**
     * Error logging wrapper.
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (PRINTINGALL) {
        	Log.e(tag, msg, tr);
        }
        else {
			String rtimedebug = SystemProperties.get(RUNTIME_SDM_DEBUG, DEFAULT_LEVEL);
			try {
				if ((toLevel(rtimedebug) >= Log.WARN) || (Log.isLoggable(tag, Log.ERROR))) {
					Log.e(tag, msg, tr);
				}
			} catch (IllegalArgumentException e) {
				Log.e(tag, "Log tag is too long");
			}
        }
    }
}

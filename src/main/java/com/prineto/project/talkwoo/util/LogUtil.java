/*
 * Writes Android log lines tagged "[ALog][SimpleClassName]" for the calling class, with the
 * message prefixed by the caller's "[method][line]", both read from the current thread's stack.
 * The d methods print only while the debug flag is on, while i and e always print. Messages of
 * 4000 characters or more go through log, which splits them into 3000-character pieces. With the
 * minify flag on, the two-argument forms put "[tag] " before the message.
 */
package com.prineto.project.talkwoo.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

/**
 * Log Util
 */
@SuppressLint("LogNotTimber")
public class LogUtil {

    private static boolean IS_DEBUG = false;
    private static boolean IS_MINIFY_ENABLED = false;
    /**
     * Only stored and returned here; nothing in this class reads it to decide whether to log.
     */
    private static boolean IS_LOG_DB = true;
    private static final String mTag = "[ALog]";
    private static final int MAX_LOG_LENGTH = 3000;

    public static boolean isDebug() {
        return IS_DEBUG;
    }

    public static void setDebug(boolean debug) {
        IS_DEBUG = debug;
    }

    public static void setIsMinifyEnabled(boolean isMinify) {
        IS_MINIFY_ENABLED = isMinify;
    }

    public static void setLogDb(boolean logDb) {
        IS_LOG_DB = logDb;
    }

    public static boolean isLogDb() {
        return IS_LOG_DB;
    }

    public static void d() {
        if (isDebug()) {
            Log.d(getClassName(), getMethodName());
        }
    }

    public static void d(String message) {
        if (isDebug()) {
            if (message.length() < 4000) {
                Log.d(getClassName(), getMethodName() + message);
            } else {
                log(getClassName(), getMethodName() + message, Log::d);
            }
        }
    }

    /**
     * Log with an extra label.
     *
     * @param tag label prepended to the message when minify is enabled
     */
    public static void d(String tag, String message) {
        if (IS_MINIFY_ENABLED) {
            message = "[" + tag + "] " + message;
        }

        if (isDebug()) {
            log(getClassName(), getMethodName() + message, Log::d);
        }
    }

    public static void i() {
        if (isDebug()) {
            Log.i(getClassName(), getMethodName());
        }
    }

    public static void i(String message) {
        // Unlike d, there is no debug check, so this always prints.
        if (message.length() < 4000) {
            Log.i(getClassName(), getMethodName() + message);
        } else {
            log(getClassName(), getMethodName() + message, Log::i);
        }
    }

    /**
     * Log with an extra label.
     *
     * @param tag label prepended to the message when minify is enabled
     */
    public static void i(String tag, String message) {
        if (IS_MINIFY_ENABLED) {
            message = "[" + tag + "] " + message;
        }
        log(getClassName(), getMethodName() + message, Log::i);
    }

    public static void e(String message) {
        if (message.length() < 4000) {
            Log.e(getClassName(), getMethodName() + message);
        } else {
            log(getClassName(), getMethodName() + message, Log::e);
        }
    }

    /**
     * Log with an extra label.
     *
     * @param tag label prepended to the message when minify is enabled
     */
    public static void e(String tag, String message) {
        if (IS_MINIFY_ENABLED) {
            message = "[" + tag + "] " + message;
        }

        log(getClassName(), getMethodName() + message, Log::e);
    }

    private static void log(String name, String message, LogPrinter logPrinter) {
        // A null message prints an empty line under the same tag.
        if (message == null) {
            logPrinter.print(name, "");
            return;
        }
        if (message.length() < 4000) {
            logPrinter.print(name, message);
        } else {
            // Example: 7000 characters give chunkCount 2, so the loop prints 0–3000, then
            // 3000–6000, then 6000 to the end, since max 9000 passes the length.
            int chunkCount = message.length() / MAX_LOG_LENGTH;     // integer division
            for (int i = 0; i <= chunkCount; i++) {
                int max = MAX_LOG_LENGTH * (i + 1);
                if (max >= message.length()) {
                    logPrinter.print(name, message.substring(MAX_LOG_LENGTH * i));
                } else {
                    logPrinter.print(name, message.substring(MAX_LOG_LENGTH * i, max));
                }
            }
        }
    }

    private static void deviceInfo() {
        LogUtil.i("info", "[" + Build.BRAND + "],[" + Build.DEVICE + "],[" + Build.CPU_ABI +
                "],[" + Build.DISPLAY + "],[" + Build.FINGERPRINT + "]");
    }

    private static String getMethodName() {
        // Index 4 is a fixed depth counted from this method, so it names the caller only when
        // getMethodName or getClassName is called directly from a public method. Adding a helper
        // layer in between shifts which frame is reported.
        StackTraceElement e = Thread.currentThread().getStackTrace()[4];
        return "[" + e.getMethodName() + "][" + e.getLineNumber() + "]";
    }

    private static String getClassName() {
        String name = Thread.currentThread().getStackTrace()[4].getClassName();
        // Drops the package, so a caller a.b.Foo yields "[ALog][Foo]".
        name = name.substring(name.lastIndexOf(".") + 1);
        if (IS_MINIFY_ENABLED) {
            return mTag + "[" + name + "]";
        } else {
            return mTag + "[" + name + "]";
        }
    }

    /**
     * Matches the (tag, message) shape of Log.d, Log.i and Log.e, so they can be passed as method
     * references.
     */
    public interface LogPrinter {
        void print(String tag, String message);
    }
}

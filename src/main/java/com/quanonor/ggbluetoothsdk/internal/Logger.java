/*
 * Thin static wrapper over android.util.Log with one short method per priority, each in a plain
 * form and a format-argument form. Both forms go through triggerLogger, which does nothing while
 * enabled is false, so logging can be switched off for the whole SDK at once.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.util.Log;

public class Logger {

    /**
     * Package-visible switch checked on every call; setting it false drops all output and skips
     * formatting.
     */
    static boolean enabled = true;

    /**
     * A call with only tag and text binds to the two-argument form, so a '%' in such text is
     * logged as is and never parsed as a format.
     */
    public static void v(String tag, String text) { triggerLogger(Log.VERBOSE, tag, text); }
    public static void v(String tag, String text,  Object ... args) { triggerLogger(Log.VERBOSE, tag, text, args); }
    public static void d(String tag, String text) { triggerLogger(Log.DEBUG, tag, text); }
    public static void d(String tag, String text,  Object ... args) { triggerLogger(Log.DEBUG, tag, text, args); }
    public static void i(String tag, String text) { triggerLogger(Log.INFO, tag, text); }
    public static void i(String tag, String text,  Object ... args) { triggerLogger(Log.INFO, tag, text, args); }
    public static void w(String tag, String text) { triggerLogger(Log.WARN, tag, text); }
    public static void w(String tag, String text,  Object ... args) { triggerLogger(Log.WARN, tag, text, args); }
    public static void e(String tag, String text) { triggerLogger(Log.ERROR, tag, text); }
    public static void e(String tag, String text,  Object ... args) { triggerLogger(Log.ERROR, tag, text, args); }
    public static void wtf(String tag, String text) { triggerLogger(Log.ASSERT, tag, text); }
    public static void wtf(String tag, String text,  Object ... args) { triggerLogger(Log.ASSERT, tag, text, args); }

    /***
     * LOGGING IMPLEMENTATION
     */
    private static void triggerLogger(int priority, String tag, String text, Object ... args) {
        // Formatting runs only when logging is on. A bad format string or mismatched args throws
        // from String.format here.
        if (enabled) {
            triggerLogger(priority, tag, String.format(text, args));
        }
    }

    /**
     * Routes to the matching Log method; a priority outside the six handled cases is silently
     * dropped.
     */
    private static void triggerLogger(int priority, String tag, String text) {
        if (enabled) {
            switch (priority) {
                case Log.VERBOSE:
                    Log.v(tag, text);
                    break;
                case Log.DEBUG:
                    Log.d(tag, text);
                    break;
                case Log.INFO:
                    Log.i(tag, text);
                    break;
                case Log.WARN:
                    Log.w(tag, text);
                    break;
                case Log.ERROR:
                    Log.e(tag, text);
                    break;
                case Log.ASSERT:
                    Log.wtf(tag, text);
                    break;
            }
        }
    }
}

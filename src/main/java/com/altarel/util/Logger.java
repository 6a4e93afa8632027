/*
 * Forwards each call to com.gallavio.util.Logger at the matching level. The already built message
 * is wrapped in a lambda, the form that logger takes, and the throwable overload passes the
 * exception along too.
 */
package com.altarel.util;

/**
 * The photo editor's and GL code's log calls, written to the app's log.
 */
public final class Logger {

    private Logger() {
    }

    public static void e(String tag, String message) {
        com.gallavio.util.Logger.error(tag, () -> message);
    }

    public static void w(String tag, String message) {
        com.gallavio.util.Logger.warn(tag, () -> message);
    }

    public static void e(String tag, String message, Throwable t) {
        com.gallavio.util.Logger.error(tag, () -> message, t);
    }

    public static void i(String tag, String message) {
        com.gallavio.util.Logger.info(tag, () -> message);
    }
}

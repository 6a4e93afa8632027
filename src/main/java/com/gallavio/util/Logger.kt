/*
 * Filters messages by a volatile level, then writes them to the platform log and to the optional
 * appender. Lambda overloads skip building the message when the level is off; string overloads are
 * checked in the final write. setLogConfiguration applies only its level.
 */
package com.gallavio.util

import android.util.Log

/**
 * The app's log: every message goes to the platform log and, once initLog has run, to the
 * appender (the sync log file). Levels: 0 errors, 1 info and warnings, 2 debug, 3 trace.
 * Messages are built lazily, only when their level is on.
 */
object Logger {

    const val ERROR = 0
    const val INFO = 1
    const val DEBUG = 2
    const val TRACE = 3

    /**
     * INFO until initLog or setLogLevel changes it.
     */
    @Volatile private var level = INFO
    @Volatile private var appender: Appender? = null

    @JvmStatic
    fun initLog(appender: Appender, level: Int) {
        this.appender = appender
        this.level = level
    }

    @JvmStatic
    fun setLogLevel(level: Int) {
        this.level = level
    }

    @JvmStatic
    fun setLogConfiguration(configuration: LogConfiguration) {
        setLogLevel(configuration.logLevel)
    }

    /**
     * Lower numbers are more severe: at level DEBUG (2), ERROR, INFO and DEBUG messages pass, and
     * TRACE (3) is dropped.
     */
    @JvmStatic
    fun isLoggable(level: Int): Boolean = level <= this.level

    @JvmStatic
    fun log(tag: String, message: String) = write(INFO, tag, message, null)

    @JvmStatic
    fun error(tag: String, message: () -> String) = error(tag, message, null)

    @JvmStatic
    fun error(tag: String, message: () -> String, throwable: Throwable?) = write(ERROR, tag, message, throwable)

    /**
     * Uses the INFO level and platform priority, so the platform log marks warnings as info.
     */
    @JvmStatic
    fun warn(tag: String, message: () -> String) = write(INFO, tag, message, null)

    @JvmStatic
    fun info(tag: String, message: () -> String) = write(INFO, tag, message, null)

    @JvmStatic
    fun debug(tag: String, message: () -> String) = write(DEBUG, tag, message, null)

    @JvmStatic
    fun debug(tag: String, message: () -> String, throwable: Throwable?) = write(DEBUG, tag, message, throwable)

    @JvmStatic
    fun debug(tag: String, message: String) = write(DEBUG, tag, message, null)

    @JvmStatic
    fun trace(tag: String, message: () -> String) = write(TRACE, tag, message, null)

    @JvmStatic
    fun trace(tag: String, message: () -> String, throwable: Throwable?) = write(TRACE, tag, message, throwable)

    private fun write(level: Int, tag: String, message: () -> String, throwable: Throwable?) {
        if (isLoggable(level)) {
            write(level, tag, message(), throwable)
        }
    }

    private fun write(level: Int, tag: String, message: String, throwable: Throwable?) {
        if (!isLoggable(level)) return
        // A throwable adds its stack trace on the lines below the message.
        val text = if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable)
        // DEBUG and TRACE both map to the platform's DEBUG priority.
        Log.println(if (level == ERROR) Log.ERROR else if (level == INFO) Log.INFO else Log.DEBUG, tag, text)
        // The appender gets the tag in brackets before the text, for example "[Sync] started".
        appender?.writeLine("[$tag] $text")
    }
}

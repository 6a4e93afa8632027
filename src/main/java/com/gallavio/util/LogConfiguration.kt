package com.gallavio.util

/** The log settings kept with the app's configuration. */
data class LogConfiguration(val logLevel: Int)

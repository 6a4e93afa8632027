package com.gallavio.util

/** Where the log's lines go. */
interface Appender {
    fun writeLine(line: String)
}

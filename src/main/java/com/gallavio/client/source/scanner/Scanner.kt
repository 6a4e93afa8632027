/*
 * One method that takes ScanOptions and returns a Completable.
 */
package com.gallavio.client.source.scanner

import io.reactivex.Completable

/**
 * Looks for new content of a source; the scan completes when it is over.
 */
interface Scanner {
    fun scan(options: ScanOptions): Completable
}

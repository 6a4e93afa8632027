package com.gallavio.client.controller

import com.gallavio.client.source.SourcePlugin
import com.gallavio.client.source.scanner.ScanOptions
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/**
 * Service responsible to handle the scanning of the plugins.
 */
class PluginScanCoordinator(private val plugins: List<SourcePlugin>) {
    /**
     * Trigger a plugin scan without blocking the current thread.
     * @param options the options of the scan
     */
    fun scanPlugins(options: ScanOptions): Completable = Observable.fromIterable(plugins)
        .filter(HasScannerFilter)
        .flatMapCompletable(ScanPluginMapper(options))

    /**
     * Used to map from a scannable plugin to scan it.
     */
    private class ScanPluginMapper(
        private val options: ScanOptions,
    ) : Function<SourcePlugin, CompletableSource> {
        // This is only reached after HasScannerFilter, so getMediaScanner() is non-null here.
        override fun apply(plugin: SourcePlugin): CompletableSource =
            plugin.getMediaScanner().scan(options)
    }

    /**
     * Used to filter only plugins with a non null scanner
     */
    private object HasScannerFilter : Predicate<SourcePlugin> {
        /**
         * Plugins without a scanner are skipped rather than failing the scan.
         */
        override fun test(plugin: SourcePlugin): Boolean =
            plugin.getMediaScanner() != null
    }
}

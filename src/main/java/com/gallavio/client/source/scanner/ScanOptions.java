/*
 * Two public flags, both false unless a caller sets them.
 */
package com.gallavio.client.source.scanner;

/**
 * How a scan runs; callers set the fields they need.
 */
public class ScanOptions {

    public boolean fullScan;

    public boolean skipDownload;
}

package com.gallavio.client.ui

/** A screen of a source plugin, shown as a fragment of the source's screen. */
interface SourceScreen

package com.gallavio.client.source.extension

/** Handles the extensions of a source's items. */
interface ExtensionHandler

/** The extension handling of sources with no special needs. */
class DefaultExtensionHandler : ExtensionHandler

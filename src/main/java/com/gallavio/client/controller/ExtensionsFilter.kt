package com.gallavio.client.controller

/** Narrows a source's items to the file name extensions, shown with its label and icon. */
class ExtensionsFilter(val label: String, val iconResId: Int, val extensions: Array<String>)

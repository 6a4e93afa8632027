package com.gallavio.client.ui

/** The previewer's screen, as the item players see it. */
interface OpenItemScreen

package com.gallavio.client.ui

/** A screen of the app, that another screen is opened from. */
interface Screen

package com.gallavio.client.controller

/** The server speaks a version of the SAPI that this app does not know. */
class UnknownSapiVersionException(message: String? = null) : Exception(message)

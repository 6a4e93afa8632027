package com.gallavio.sapi

/**
 * The server refused a request; [code] is the error code from the answer's envelope, empty when
 * it gave none.
 */
class SAPIException(val code: String, message: String?) : Exception(message)

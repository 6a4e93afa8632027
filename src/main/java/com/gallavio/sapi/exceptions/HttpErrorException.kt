package com.gallavio.sapi.exceptions

import java.io.IOException

/**
 * The server answered a request with an HTTP error status.
 */
class HttpErrorException(val statusCode: Int, message: String?) : IOException(message)

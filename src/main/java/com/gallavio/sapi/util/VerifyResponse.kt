/*
 * Extensions on the SAPI envelope: one raises the envelope's error as SAPIException, and the other
 * runs that check before handing out the data.
 */
package com.gallavio.sapi.util

import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.SAPIException

/**
 * Throws [SAPIException] when the answer carries an error, so nothing reads its data.
 */
fun BaseApiWrapper<*>.verifyResponse() {
    error?.let { throw SAPIException(it.code ?: "", it.message) }
}

/**
 * The answer's data, once [verifyResponse] found no error in it.
 */
fun <T> BaseApiWrapper<T>.verifiedData(): T {
    verifyResponse()
    return data
}

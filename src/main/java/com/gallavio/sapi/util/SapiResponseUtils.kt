/*
 * Parses a raw SAPI answer body into its envelope and throws SAPIException if the body is
 * unreadable or the envelope reports an error.
 */
package com.gallavio.sapi.util

import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.SAPIException
import com.google.gson.Gson
import okhttp3.ResponseBody

/** Checks raw SAPI answers. */
object SapiResponseUtils {

    /** Reads the answer's envelope and throws [SAPIException] when it carries an error. */
    @JvmStatic
    fun checkResponse(response: ResponseBody) {
        val envelope = try {
            Gson().fromJson(response.string(), BaseApiWrapper::class.java)
        } catch (e: RuntimeException) {
            // Gson reports parse failures as RuntimeException; they become SAPIException carrying
            // the parser's message.
            throw SAPIException("", "Unreadable answer: ${e.message}")
        }
        envelope?.verifyResponse()
    }
}

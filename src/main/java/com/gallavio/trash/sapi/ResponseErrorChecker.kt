/*
 * Runs a response body through SapiResponseUtils.checkResponse and returns that same body for
 * chaining.
 */
package com.gallavio.trash.sapi

import com.gallavio.sapi.util.SapiResponseUtils
import okhttp3.ResponseBody

internal object ResponseErrorChecker {

    fun checkResponse(response: ResponseBody) =
        response.apply {
            SapiResponseUtils.checkResponse(this)
        }
}

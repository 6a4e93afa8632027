/*
 * Probes a url with one plain GET through its own OkHttp client, turning any IOException, such as
 * a timeout or a refused connection, into false.
 */
package com.gallavio.network

import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Tells whether a server answers.
 */
class Reachability {

    private val client = OkHttpClient()

    /**
     * True when a GET of the url is answered with a success status; false when it fails or the
     * answer is an HTTP error. The call is made on the subscribing thread.
     */
    fun isServerReachable(url: String): Single<Boolean> = Single.fromCallable {
        try {
            // use closes the response, and its body with it, once the status has been read.
            client.newCall(Request.Builder().url(url).build()).execute().use { it.isSuccessful }
        } catch (e: IOException) {
            false
        }
    }
}

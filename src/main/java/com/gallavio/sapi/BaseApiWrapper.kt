/*
 * One class serves both directions: a request is built with data alone, leaving responsetime and
 * error null, and Gson fills all three from an answer.
 */
package com.gallavio.sapi

/**
 * The envelope of every SAPI request and answer: `{"responsetime": <ms>, "data": <T>, "error":
 * {"code": "…", "message": "…"}}`. A request carries only `data`; an answer carries `error` when
 * the server refused it, and then `data` may be missing.
 */
open class BaseApiWrapper<T>(val data: T) {

    /** When the server answered, in milliseconds since the epoch. */
    var responsetime: Long? = null

    var error: ApiError? = null

    /**
     * Why the server refused a request: a code such as "PRO-1001" and a message for the log.
     */
    class ApiError(val code: String?, val message: String?)
}

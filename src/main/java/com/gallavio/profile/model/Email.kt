/*
 * Filled by Gson, which matches the JSON keys and status strings to these names.
 */
package com.gallavio.profile.model

/**
 * One of the user's e-mail addresses: `{"address": "a@b.c", "principal": true, "status":
 * "VALIDATED"}`.
 */
data class Email(val address: String, val principal: Boolean, val status: Status) {

    enum class Status {
        VALIDATED,
        VALIDATING,
        NOT_YET_VALIDATED
    }
}

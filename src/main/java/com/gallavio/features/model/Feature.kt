/*
 * A data class pairing a feature name with an ACTIVE or INACTIVE status, as read from the user
 * features answer.
 */
package com.gallavio.features.model

/** One of the user's features: `{"name": "securelinks", "status": "ACTIVE"}`. */
data class Feature(val name: String, val status: Status) {
    enum class Status {
        ACTIVE,
        INACTIVE,
    }
}

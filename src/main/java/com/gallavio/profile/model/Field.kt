package com.gallavio.profile.model

import java.io.Serializable

/**
 * One field of the user's profile, `{"name": "email", "editable": true}`; [editable] is null when
 * the server does not say.
 */
data class Field(val name: String, val editable: Boolean?) : Serializable

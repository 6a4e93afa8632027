package com.gallavio.profile.model

/** One e-mail in an answer: `{"email": Email}`. */
data class EmailWrapper(val email: Email)

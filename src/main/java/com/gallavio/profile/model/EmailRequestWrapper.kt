package com.gallavio.profile.model

/** The body of an add-e-mail request: `{"email": EmailRequest}`. */
data class EmailRequestWrapper(val email: EmailRequest)

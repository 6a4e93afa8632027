package com.gallavio.profile.model

/** An address to add to the user's e-mails: `{"address": "a@b.c"}`. */
data class EmailRequest(val address: String)

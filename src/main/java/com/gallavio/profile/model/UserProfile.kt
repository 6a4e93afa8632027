/*
 * Mirrors the profile answer for Gson, so each property name must match its JSON key exactly,
 * lowercase as it is.
 */
package com.gallavio.profile.model

/**
 * The user's profile:
 * `{"generic": {"userid", "firstname", "lastname", "useremail", "emails": [Email], "creationdate"},
 * "phones": [{"phonenumber", "deviceid", "modelid", "carrierid", "countrya2", "active",
 * "converttmz"}]}`. The names, e-mails and phones may be missing.
 */
data class UserProfile(val generic: Generic, val phones: List<Phone>?) {

    /**
     * [useremail] is the sign-up address, a fallback for the principal one in [emails];
     * [creationdate] is in milliseconds since the epoch.
     */
    data class Generic(
        val userid: String?,
        val firstname: String?,
        val lastname: String?,
        val useremail: String?,
        val emails: List<Email>?,
        val creationdate: Long
    )

    /**
     * Gson builds these without the constructor, so a phone missing deviceid, modelid, carrierid
     * or a flag keeps 0 or false instead of failing.
     */
    data class Phone(
        val phonenumber: String?,
        val deviceid: Long,
        val modelid: Long,
        val carrierid: Long,
        val countrya2: String?,
        val active: Boolean,
        val converttmz: Boolean
    )
}

/*
 * Holds property values in insertion order, along with a creation date, e-mails and optional
 * phones, and converts the whole set to and from one JSONObject. toJson writes each property under
 * its key, the date under creationdate, an emails array, and a phones array only when phones were
 * set. fromJson reads the same keys back, so the two methods must change together.
 */
package com.gallavio.domain.profile

import com.gallavio.client.controller.ProfileProperty
import com.gallavio.profile.model.Email
import org.json.JSONArray
import org.json.JSONObject

/**
 * The user's profile as the device keeps it: its properties, creation date, e-mails and phones,
 * stored as JSON in the settings.
 */
class ProfileProperties {

    /**
     * LinkedHashMap keeps the order of put calls, and toJson follows that order. A null value is
     * kept here, but JSONObject.put with null removes the key, so after a round trip that property
     * is absent.
     */
    private val properties = LinkedHashMap<ProfileProperty.Property, String?>()
    private var creationDate: Long = 0
    private var emails: List<Email> = emptyList()
    /**
     * Null means no phones were set, and toJson then leaves the phones key out entirely.
     */
    private var phones: Array<ProfilePhone>? = null

    fun put(property: ProfileProperty.Property, value: String?) {
        properties[property] = value
    }

    fun get(property: ProfileProperty.Property): String? = properties[property]

    fun setCreationDate(creationDate: Long) {
        this.creationDate = creationDate
    }

    fun setEmails(emails: List<Email>?) {
        // Null becomes an empty list, so getEmails never returns null.
        this.emails = emails.orEmpty()
    }

    fun getEmails(): List<Email> = emails

    fun setPhones(phones: Array<ProfilePhone>?) {
        this.phones = phones
    }

    companion object {
        @JvmStatic
        fun toJson(profile: ProfileProperties): JSONObject = JSONObject().apply {
            profile.properties.forEach { (property, value) -> put(property.key, value) }
            put("creationdate", profile.creationDate)
            put("emails", JSONArray().apply {
                profile.emails.forEach {
                    put(JSONObject().put("address", it.address).put("principal", it.principal).put("status", it.status.name))
                }
            })
            profile.phones?.let { phones ->
                put("phones", JSONArray().apply { phones.forEach { put(ProfilePhone.toJsonObject(it)) } })
            }
        }

        @JvmStatic
        fun fromJson(json: JSONObject): ProfileProperties = ProfileProperties().apply {
            ProfileProperty.Property.values().forEach {
                // Only keys found in the JSON are put, so missing properties stay absent from the
                // map.
                if (json.has(it.key)) put(it, json.optString(it.key, null))
            }
            // A missing creationdate reads as 0.
            setCreationDate(json.optLong("creationdate"))
            val emailArray = json.optJSONArray("emails") ?: JSONArray()
            setEmails((0 until emailArray.length()).map {
                val email = emailArray.getJSONObject(it)
                // getString, getBoolean and valueOf throw on a missing field or an unknown status
                // name, so one bad e-mail entry fails the whole fromJson call.
                Email(email.getString("address"), email.getBoolean("principal"), Email.Status.valueOf(email.getString("status")))
            })
            json.optJSONArray("phones")?.let { array ->
                setPhones(Array(array.length()) { ProfilePhone.fromJsonObject(array.getJSONObject(it)) })
            }
        }
    }
}

package com.gallavio.dal.email

import com.gallavio.client.configuration.Configuration
import com.gallavio.domain.profile.ProfileProperties
import com.gallavio.profile.model.Email
import org.json.JSONException

/**
 * Keeps the user's e-mails in the profile held by the Configuration,
 * which is shared as the source of truth.
 */
class EmailStoreImpl(private val configuration: Configuration) :
    EmailStore {

    @Throws(JSONException::class)
    override fun saveEmails(emails: List<Email>) {
        // Without a profile the e-mails are dropped and nothing is saved.
        configuration.getProfileProperties()?.let { profile ->
            profile.setEmails(emails)
            configuration.setProfileJson(
                ProfileProperties.toJson(profile).toString()
            )
            // The profile JSON is set before saving so the save writes the new e-mails.
            configuration.save()
        }
    }

    override fun get(): List<Email> {
        // A missing profile reads as an empty list.
        return configuration.getProfileProperties()?.let { profile ->
            profile.getEmails()
        } ?: emptyList()
    }
}

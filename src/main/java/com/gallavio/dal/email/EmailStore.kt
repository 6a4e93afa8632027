/*
 * Synchronous save and read of the full e-mail list.
 */
package com.gallavio.dal.email

import com.gallavio.profile.model.Email

/** The user's e-mails kept on the device. */
interface EmailStore {
    fun saveEmails(emails: List<Email>)
    fun get(): List<Email>
}

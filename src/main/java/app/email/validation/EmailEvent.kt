/*
 * Closed set of email screen events: an updated email list, a request to save an address string,
 * and the plain Reset and Cancel signals.
 */
package app.email.validation

import com.gallavio.profile.model.Email

sealed class EmailEvent {
    data class EmailsUpdated(val emails: List<Email>) : EmailEvent()
    data class SaveEmail(val email: String) : EmailEvent()
    object Reset : EmailEvent()
    object Cancel : EmailEvent()
}

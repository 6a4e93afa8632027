/*
 * Turns a stream of email lists into a stream of flags saying whether email validation is needed.
 * createTransformer wraps the customization in ValidationComposer, whose map runs
 * isValidationNeeded on each emitted list. A list needs validation when it is empty or holds a
 * pending email, and the customization must also be editable.
 */
package app.email.validation

import com.gallavio.profile.model.Email
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

class EmailValidationFactory {

    companion object ValidationChecks {
        fun createTransformer(customization: EmailCustomization): ObservableTransformer<List<Email>, Boolean>
                = ValidationComposer(customization)

        private fun isValidationNeeded(emailsList: List<Email>, customization: EmailCustomization) : Boolean {
            // The list is checked first, and editability is read only when the list needs
            // validation. For example, an empty list gives true when editable and false when not.
            return hasValidationToSubmit(emailsList) && isCustomizationEditable(customization)
        }

        private fun hasValidationToSubmit(emailsList: List<Email>): Boolean {
            return when {
                // validation is needed if:
                // 1) at least one email exists already and one of them is pending
                emailsList.isNotEmpty() -> hasPendingValidation(emailsList)
                // or 2) there is no email in the list at all
                else -> true
            }
        }

        private fun isCustomizationEditable(customization: EmailCustomization): Boolean =
                customization.isEditable


        /**
         * Pending means VALIDATING or NOT_YET_VALIDATED, so a list holding one VALIDATING email
         * gives true. This check is public and is not tied to the editable check.
         */
        fun hasPendingValidation(emails: List<Email>): Boolean =
                emails.any { it.status == Email.Status.VALIDATING || it.status == Email.Status.NOT_YET_VALIDATED }

        private class ValidationComposer(private val customization: EmailCustomization)
            : ObservableTransformer<List<Email>, Boolean> {

            override fun apply(upstream: Observable<List<Email>>): ObservableSource<Boolean> {
                // isEditable is read again for each emitted list, so a change in editable state
                // shows on the next emission.
                return upstream.map{ emails -> EmailValidationFactory.isValidationNeeded(emails, customization) }
            }
        }
    }
}

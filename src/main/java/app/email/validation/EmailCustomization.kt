/*
 * Read-only values that decide when the e-mail validation is due.
 */
package app.email.validation

/** What the customization says about validating the user's e-mail. */
interface EmailCustomization {
    /** Minutes after the last sign-in before validation is asked for. */
    val limit: Int
    val isEditable: Boolean
}

package app.email.validation

/** Whether the e-mail validation banner shows. */
data class EmailValidationViewState(val isValidationNeeded: Boolean)

/*
 * Drives an e-mail entry screen. init fills the view from the configuration's profile properties.
 * onContinue checks the trimmed text with EmailRequestValidator and runs the server calls on the
 * io scheduler. It reports the outcome on the main thread, through the view on success or the
 * display manager on failure.
 */
package com.gallavio.client.controller

import com.gallavio.client.ui.EmailRequestView
import com.gallavio.dal.email.EmailRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Asks the user for an e-mail address. The field starts with the address of the user's profile;
 * a text that is no address is refused at once; an address is saved on the server, unless it is
 * one of the user's already, its validation mail is sent, and then the next screen opens. The
 * address is not required: back leaves the screen.
 */
class EmailRequestPresenter(
    private val view: EmailRequestView,
    private val controller: Controller,
    private val repository: EmailRepository,
    private val validator: EmailRequestValidator,
) {

    /**
     * The save-and-send chain that is running, replaced on each continue.
     */
    private var saving: Disposable? = null

    fun init() {
        // Leaves the field unchanged when there are no profile properties or no e-mail among them.
        controller.configuration.profileProperties?.get(ProfileProperty.Property.EMAIL)?.let { view.email = it }
    }

    fun onContinue() {
        val email = view.email.trim()
        val localization = controller.localization
        // Invalid text stops here, so nothing is sent and any chain already running keeps going.
        if (!validator.isValid(email)) {
            controller.displayManager.showMessage(localization.getString("emailrequest_invalid_email"))
            return
        }
        // A second tap cancels the first chain, so two saves never run side by side.
        saving?.dispose()
        val known = controller.configuration.profileProperties?.getEmails().orEmpty().any { it.address.equals(email, ignoreCase = true) }
        // flatMap sends the validation mail only after the save succeeds, and a failure of either
        // call reaches the error callback.
        saving = (if (known) repository.sendValidationEmail() else repository.saveEmail(email).flatMap { repository.sendValidationEmail() })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.showNextScreen() }, {
                // A failure without a message fills the parameter with an empty text.
                controller.displayManager.showMessage(localization.getLanguageWithParam("emailrequest_save_failed", it.message ?: ""))
            })
    }

    /**
     * False means the press is not consumed, so the default back handling runs.
     */
    fun handleBack(): Boolean = false
}

/*
 * Adapts the customization and profile fields repository to EmailCustomization. limit is the email
 * validation timeout in minutes, and isEditable combines the repository's editable state with the
 * customization's email-editable flag.
 */
package app.email.validation

import com.gallavio.client.customization.Customization
import com.gallavio.dal.profile.EditableState
import com.gallavio.dal.profile.IProfileFieldsRepository

class ProfileCustomization(
        private val customization: Customization,
        private val profileFieldsRepository: IProfileFieldsRepository) : EmailCustomization
{
    override val limit: Int
        get() = customization.getEmailValidationTimeoutMinutes()


    override val isEditable: Boolean
        get() = when (profileFieldsRepository.getEditableState()) {
            EditableState.EDITABLE,
            EditableState.NOT_SUPPORTED,
            ->
                customization.isEmailEditable()
            EditableState.UNEDITABLE,
            EditableState.UNKNOWN,
            ->
                false
        }
}

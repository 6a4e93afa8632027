/*
 * Enables profile editing only when the repository state is EDITABLE or NOT_SUPPORTED and the
 * customization allows editing; UNKNOWN and UNEDITABLE always disable it.
 */
package com.gallavio.client.controller

import com.gallavio.client.customization.Customization
import com.gallavio.dal.profile.EditableState
import com.gallavio.dal.profile.IProfileFieldsRepository

class ProfileEditableChecker(
    private val customization: Customization,
    private val profileFieldsRepository: IProfileFieldsRepository,
) : FeatureToggle {

    override val isEnabled: Boolean
        get() {
            // The when is exhaustive over the enum, so a new EditableState value must be handled
            // here.
            return when (profileFieldsRepository.getEditableState()) {
                EditableState.UNKNOWN -> {
                    false
                }
                EditableState.NOT_SUPPORTED -> customization.isEditProfileEnabled()
                EditableState.UNEDITABLE -> {
                    false
                }
                EditableState.EDITABLE -> customization.isEditProfileEnabled()
            }
        }
}

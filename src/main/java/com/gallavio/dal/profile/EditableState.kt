/*
 * Four-valued answer to whether the profile e-mail can be edited.
 */
package com.gallavio.dal.profile

/**
 * Whether the user may edit the profile's e-mail: not known yet, the server has no profile
 * fields API, or the server says no or yes.
 */
enum class EditableState {
  UNKNOWN,
  NOT_SUPPORTED,
  UNEDITABLE,
  EDITABLE
}

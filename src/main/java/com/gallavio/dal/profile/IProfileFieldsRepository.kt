package com.gallavio.dal.profile

/**
 * The profile fields the server lets the user edit, cached on the device.
 */
interface IProfileFieldsRepository {

  /** Fetches the fields again when the cache is old, in the background. */
  fun refresh()

  /** From the cache only; never waits for the server. */
  fun getEditableState(): EditableState
}

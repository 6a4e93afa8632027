/*
 * Two levels of nesting that ProfileFieldsExtractor strips to reach the list.
 */
package com.gallavio.profile.model

/**
 * The profile fields answer: `{"profile": {"fields": [Field, …]}}`.
 */
data class ProfileFieldsWrapper(val profile: Profile) {

    data class Profile(val fields: List<Field>)
}

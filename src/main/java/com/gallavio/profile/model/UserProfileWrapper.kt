package com.gallavio.profile.model

/**
 * The user profile answer: `{"user": UserProfile}`.
 */
data class UserProfileWrapper(val user: UserProfile)

package com.gallavio.profile.model

/**
 * Asks for some of the user's properties by name: `{"properties": ["firstname", …]}`.
 */
data class PropertiesRequestWrapper(val properties: List<String>)

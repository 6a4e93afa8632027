package com.gallavio.profile.model

/**
 * The properties asked for, by name: `{"properties": {"firstname": "Ann", …}}`; a name the server
 * does not know is left out.
 */
data class PropertiesWrapper(val properties: Map<String, String>?)

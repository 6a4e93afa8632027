/*
 * getService makes a new ExternalService for any name, with no lookup or check.
 */
package com.gallavio.client.source.external

/** A service outside the app that items may come from, by its name. */
class ExternalService(val name: String)

/** The outside services the app knows. */
class ExternalServices {
    fun getService(name: String) = ExternalService(name)
}

/*
 * Holds the one AppConfig the app reads; @JvmStatic lets Java call getAppConfig() on the class
 * directly.
 */
package com.altarel.IMP.configuration

object ConfigurationManager {
    @JvmStatic
    val appConfig = AppConfig()
}

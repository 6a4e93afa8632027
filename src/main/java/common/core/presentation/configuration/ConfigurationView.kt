/*
 * What the settings presenter can ask its screen to do: open a titled web page.
 */
package common.core.presentation.configuration

/** The settings list screen, as its presenter sees it. */
interface ConfigurationView {
    fun openWebPage(title: String, link: String)
}

package common.core.presentation.configuration

/** A row of the settings list: its title, and what a tap on it does. */
class ConfigurationItem(val title: String, val onClick: Runnable)

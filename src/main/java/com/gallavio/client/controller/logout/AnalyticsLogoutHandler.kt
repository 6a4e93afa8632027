/*
 * A logout step whose only action is to track the logout-from-server analytics event.
 */
package com.gallavio.client.controller.logout

import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.monitor.AnalyticsMonitor
import core.client.common.localization.Localization

class AnalyticsLogoutHandler(
    private val analyticsMonitor: AnalyticsMonitor,
    localization: Localization,
) : LogoutHandler {

    override fun logout() {
        analyticsMonitor.trackEvent(Event.LOGOUT_FROM_SERVER)
    }
}

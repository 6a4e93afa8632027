/*
 * Shows a tooltip for a view on the given activity with the Tooltip library, built from the anchor
 * view's id, placed by the gravity and closed by the close policy; JvmStatic lets Java call it
 * without INSTANCE.
 */
package com.gallavio.android

import android.app.Activity
import android.view.View
import it.sephiroth.android.library.tooltip.Tooltip

object TooltipHelper {
    @JvmStatic
    fun showTooltip(activity: Activity, anchor: View, text: String, gravity: Tooltip.Gravity, closePolicy: Tooltip.ClosePolicy) {
        Tooltip.make(activity, Tooltip.Builder(anchor.id).anchor(anchor, gravity).closePolicy(closePolicy, 0).text(text).build()).show()
    }
}

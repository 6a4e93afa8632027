/*
 * Builds a tooltip with the given id and text, placed below the anchor view, but doesn't show it;
 * the caller finishes and shows it.
 */
package com.gallavio.android;

import android.view.View;

import it.sephiroth.android.library.tooltip.Tooltip;

/** The just-in-time tips: short hints anchored to a view. */
public final class JITTipsController {

    private JITTipsController() {
    }

    public static Tooltip.Builder createTooltip(View anchor, String text, int id) {
        return new Tooltip.Builder(id).anchor(anchor, Tooltip.Gravity.BOTTOM).text(text);
    }
}

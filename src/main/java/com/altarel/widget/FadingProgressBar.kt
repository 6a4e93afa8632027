/*
 * Fades the spinner's alpha between 0 and 1 through the view's property animator.
 */
package com.altarel.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** A spinner that fades in when shown and fades out when hidden. */
class FadingProgressBar(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {

    fun show() {
        // The view is made visible before the fade starts, or the fade-in would run unseen.
        visibility = VISIBLE
        animate().alpha(1f)
    }

    fun hide() {
        // GONE is set only once the fade-out ends, so the spinner stays on screen while it fades.
        animate().alpha(0f).withEndAction { visibility = GONE }
    }
}

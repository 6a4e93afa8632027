/*
 * Builds a LabelScreenHelper as a lambda: each time the helper is invoked, it calls
 * showMontageTip(false) on the screen it was created with.
 */
package app.core.labels;

import com.gallavio.client.controller.LabelScreenHelper;
import com.gallavio.client.controller.MontageAvailabilityListener;

/** Makes the helpers of label screens. */
public final class LabelHelpers {

    private LabelHelpers() {
    }

    public static LabelScreenHelper create(MontageAvailabilityListener screen) {
        return () -> screen.showMontageTip(false);
    }
}

package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Stand-in for the tooltip library's 1.x API (it.sephiroth.android.library.tooltip): only the
 * members the app calls; a tooltip shows as a toast of its text.
 */
public final class Tooltip {

    public enum Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    /**
     * When a tooltip closes: at a touch anywhere, which goes on to the views below or (CONSUME) does
     * not. A toast takes no touch, so here both close when the toast ends.
     */
    public enum ClosePolicy { TOUCH_ANYWHERE_NO_CONSUME, TOUCH_ANYWHERE_CONSUME }

    private Tooltip() {
    }

    public static final class Builder {
        final int id;
        CharSequence text;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long millis) {
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder fitToScreen(boolean fit) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public interface TooltipView {
        void show();
    }

    /**
     * Only the text reaches the toast: anchor, gravity, arrow, overlay and style set nothing here,
     * while the library draws its tooltip beside the anchor view, on the gravity's side.
     */
    public static TooltipView make(Context context, Builder builder) {
        return () -> Toast.makeText(context, builder.text, Toast.LENGTH_LONG).show();
    }

    public static boolean remove(Context context, int id) {
        return false;
    }
}

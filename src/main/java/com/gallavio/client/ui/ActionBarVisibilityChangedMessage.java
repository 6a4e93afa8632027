/*
 * Immutable bus message with one flag, fixed in the constructor, for listeners to the previewer's
 * action bar.
 */
package com.gallavio.client.ui;

import com.gallavio.util.bus.BusMessage;

/** The previewer's action bar was shown (true) or hidden (false). */
public class ActionBarVisibilityChangedMessage implements BusMessage {

    public final boolean visible;

    public ActionBarVisibilityChangedMessage(boolean visible) {
        this.visible = visible;
    }
}

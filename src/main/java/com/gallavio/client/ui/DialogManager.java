/*
 * A single lookup from a Controller.ScreenID to the class that displays it.
 */
package com.gallavio.client.ui;

import com.gallavio.client.controller.Controller;

/**
 * Knows the screen class that shows each screen id.
 */
public interface DialogManager {
    Class<?> getScreenClass(Controller.ScreenID screenId);
}

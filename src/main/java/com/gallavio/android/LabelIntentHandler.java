package com.gallavio.android;

import android.content.Intent;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.ScreenListener;

/**
 * Handles the label picker's answer for a screen: the label picked, or the name of a new one.
 * The app keeps no labels yet, so the user is told what was picked.
 */
public final class LabelIntentHandler {

    private LabelIntentHandler() {
    }

    public static void handleLabelSelected(Intent data, ScreenListener screen, Controller controller) {
        controller.getDisplayManager().showMessage(data.getStringExtra("RESULT_LABEL_SELECTED"));
    }

    public static void handleNewLabel(Intent data, ScreenListener screen, Controller controller) {
        controller.getDisplayManager().showMessage(data.getStringExtra("RESULT_CREATE_NEW_LABEL"));
    }
}

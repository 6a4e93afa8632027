/*
 * Builds the debug tool's list and runs what the user picks. start makes two items with localized
 * names, server capabilities and debug logging, and hands them to the screen. A pick comes back
 * through onItemSelected, which runs that item's action. Both actions answer through the display
 * manager's message.
 */
package com.gallavio.android.controller;

import android.text.TextUtils;

import com.gallavio.android.activities.AndroidDebugToolScreen;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.util.Logger;

import core.client.common.localization.Localization;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The debug tool's items: each is listed by its name and does one thing when chosen.
 */
public class DebugToolPresenter {

    /** An item of the debug tool. */
    public static class DebugItem {
        private final String name;
        private final Runnable action;

        DebugItem(String name, Runnable action) {
            this.name = name;
            this.action = action;
        }

        /**
         * Gives the name, so lists that show objects by toString, such as ArrayAdapter, show the
         * item's name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    private final AndroidDebugToolScreen screen;
    private final Controller controller;

    public DebugToolPresenter(AndroidDebugToolScreen screen, Controller controller) {
        this.screen = screen;
        this.controller = controller;
    }

    public void start() {
        Localization localization = controller.getLocalization();
        Vector<DebugItem> items = new Vector<>();
        items.add(new DebugItem(localization.getString("debugtool_server_caps"), this::showServerCaps));
        items.add(new DebugItem(localization.getString("debugtool_debug_log"), () -> {
            // Logging stays at DEBUG afterwards; neither item lowers it again.
            Logger.setLogLevel(Logger.DEBUG);
            controller.getDisplayManager().showMessage(localization.getString("debugtool_debug_log_on"));
        }));
        screen.showItems(items);
    }

    public void onItemSelected(DebugToolPresenter.DebugItem item) {
        item.action.run();
    }

    /** Shows what the server told it can do. */
    private void showServerCaps() {
        ServerCaps caps = controller.getServerCaps();
        List<String> supported = new ArrayList<>();
        // Walks every Feature in declaration order, so the message lists the supported ones in
        // that order, comma-separated.
        for (ServerCaps.Feature feature : ServerCaps.Feature.values()) {
            if (caps.isSupported(feature)) {
                supported.add(feature.name());
            }
        }
        // With no supported feature the parameter is an empty string, since joining an empty list
        // gives one.
        controller.getDisplayManager().showMessage(controller.getLocalization()
                .getLanguageWithParam("debugtool_server_caps_are", TextUtils.join(", ", supported)));
    }
}

/*
 * Holds the enum that names the home screen's widgets and has no behavior of its own.
 */
package com.gallavio.client.controller;

/**
 * The home screen's parts that other screens and notifications can point at.
 */
public class MainScreenController {

    /** A widget of the home screen, passed to it in the "EXTRA_WIDGET_ID" extra. */
    public enum WidgetId {
        HIGHLIGHT_WIDGET
    }
}

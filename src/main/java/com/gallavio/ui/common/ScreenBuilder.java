/*
 * Base for screen builders: subclasses fill the protected bundle, and build turns it into an
 * explicit intent for the screen class.
 */
package com.gallavio.ui.common;

import android.content.Context;
import android.content.Intent;

import android.os.Bundle;

/**
 * Builds the intent that opens a screen, with the extras its subclasses put in the bundle.
 */
public class ScreenBuilder {

    private final Class<?> screenClass;

    protected final Bundle bundle = new Bundle();

    public ScreenBuilder(Class<?> screenClass) {
        this.screenClass = screenClass;
    }

    public Intent build(Context context) {
        return new Intent(context, screenClass).putExtras(bundle);
    }
}

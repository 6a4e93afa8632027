/*
 * Wires a toolbar's navigation button to the activity's back handling.
 */
package com.gallavio.platform.toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Sets up the toolbar a screen uses as its action bar: its navigation button goes back.
 */
public final class ToolbarHelper {

    private ToolbarHelper() {
    }

    public static void setup(Toolbar toolbar, AppCompatActivity activity) {
        // The activity must already have a support action bar, such as this toolbar set with
        // setSupportActionBar, or this call throws.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
    }
}

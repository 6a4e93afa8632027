/*
 * Process-wide single instance, created eagerly, that holds a context given through init.
 */
package com.gallavio.android.work.media.autoimport.troubleshooting;

import android.content.Context;

/**
 * Looks into why the automatic import of the user's media does not run.
 */
public class AutoImportTroubleshooter {

    private static final AutoImportTroubleshooter instance = new AutoImportTroubleshooter();

    private Context context;

    public static AutoImportTroubleshooter getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so an activity passed in is not held.
        this.context = context.getApplicationContext();
    }
}

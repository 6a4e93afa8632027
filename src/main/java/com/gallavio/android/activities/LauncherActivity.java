/*
 * Starts the app. It makes sure the app initializer exists, builds the startup flow with false as
 * its flag, and starts the intent that flow returns. It then finishes, so back does not return to
 * this screen.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.os.Bundle;

import app.startup.flow.StartupFlowFactory;

import com.gallavio.android.AppInitializer;

/**
 * The app's entry point: it starts the startup flow and goes where it leads.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.getInstance(this);
        startActivity(StartupFlowFactory.create(false, this).apply(this));
        finish();
    }
}

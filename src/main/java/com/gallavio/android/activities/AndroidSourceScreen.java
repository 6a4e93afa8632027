/*
 * Hosts the music plugin's screens as fragments in one container. The plugin's choice screen goes
 * in on first creation, and show swaps in any other screen with a back stack entry, so Back
 * returns to the previous one. The plugin is fetched from the registry on each call rather than
 * kept.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.SourceScreen;

import pk.com.onecloud.cloud.R;

/**
 * The music source's screens: first its choice screen, then the screen chosen there.
 */
public class AndroidSourceScreen extends BaseActivity {

    private static final int MUSIC_SOURCE_ID = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.source_host);
        // On recreation the fragment manager restores the shown fragments, so adding again would
        // stack a second choice screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.source_container, (Fragment) getPlugin().createChoiceScreen()).commit();
        }
    }

    public MediaSourcePlugin getPlugin() {
        // Throws ClassCastException if the registry's plugin for this id is not a
        // MediaSourcePlugin; screens it creates are likewise cast to Fragment.
        return (MediaSourcePlugin) Controller.getInstance().getPluginRegistry().getPlugin(MUSIC_SOURCE_ID);
    }

    /** Shows the screen in place of the current one; Back returns to it. */
    public void show(SourceScreen screen) {
        // Each call adds one back stack entry; commit runs the transaction later on the main
        // thread, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.source_container, (Fragment) screen)
                .addToBackStack(null).commit();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SOURCE_SCREEN_ID;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}

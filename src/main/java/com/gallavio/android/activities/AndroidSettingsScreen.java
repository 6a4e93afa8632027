/*
 * Shows one checkbox for transfers while roaming, starting from the saved setting. Each change is
 * written to the app's settings object and saved straight away, so leaving the screen needs no
 * further step to keep the choice.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.gallavio.android.AndroidConfiguration;
import com.gallavio.android.AppInitializer;

import core.client.common.localization.Localization;

import pk.com.onecloud.cloud.R;

/**
 * The settings a held transfer leads to: whether the app transfers while roaming. A change is
 * saved at once.
 */
public class AndroidSettingsScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen);
        AppInitializer app = AppInitializer.getInstance(this);
        Localization localization = app.getLocalization();
        AndroidConfiguration settings = app.getSettings();
        setTitle(localization.getString("settings_title"));

        CheckBox roaming = findViewById(R.id.settings_roaming);
        roaming.setText(localization.getString("settings_roaming_transfers"));
        // Set before the listener is attached, so showing the saved value does not trigger a save.
        roaming.setChecked(settings.isRoamingTransfersEnabled());
        roaming.setOnCheckedChangeListener((view, checked) -> {
            settings.setRoamingTransfersEnabled(checked);
            settings.save();
        });
    }
}

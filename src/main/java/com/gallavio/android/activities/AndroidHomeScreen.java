package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallavio.android.AppInitializer;

import core.client.common.localization.Localization;

import pk.com.onecloud.cloud.R;

/**
 * The home screen: the user's cloud, and in its options menu the app's other screens.
 */
public class AndroidHomeScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        Localization localization = AppInitializer.getInstance(this).getLocalization();
        ((TextView) findViewById(R.id.home_title)).setText(localization.getString("home_title"));
    }
}

/*
 * Shows how much room is left on the phone's shared storage, formatted for reading, inside a
 * localized explanation, and titles the screen from the same localization. The room is read once
 * in onCreate, so it does not refresh while the screen stays open.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallavio.android.AppInitializer;

import core.client.common.localization.Localization;

import pk.com.onecloud.cloud.R;

/**
 * Where a download that needs more room on the phone leads: the room left on the phone, and what
 * to do to get more.
 */
public class AndroidExpandPhoneScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expand_phone_screen);
        Localization localization = AppInitializer.getInstance(this).getLocalization();
        setTitle(localization.getString("expand_phone_title"));
        // getAvailableBytes counts the bytes the app may still use, which can be fewer than the
        // free bytes on the volume.
        long free = new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        ((TextView) findViewById(R.id.expand_phone_text)).setText(
                localization.getLanguageWithParam("expand_phone_text", Formatter.formatFileSize(this, free)));
    }
}

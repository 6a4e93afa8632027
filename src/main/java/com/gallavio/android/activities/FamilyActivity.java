package com.gallavio.android.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The family plugin's screen.
 */
public class FamilyActivity extends AppCompatActivity {
}

/*
 * Answers the screen listener's getActivity with the activity itself, for screens that need
 * nothing more.
 */
package com.gallavio.android.activities;

import android.app.Activity;

/**
 * A screen that is its own activity.
 */
public abstract class BasicScreenActivity extends BaseActivity {

    @Override
    public Activity getActivity() {
        return this;
    }
}

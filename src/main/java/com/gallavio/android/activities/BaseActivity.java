/*
 * Gives every screen activity two shared behaviours. Subscriptions added through getDisposables
 * are disposed when the activity is destroyed. Each time the activity comes to the foreground,
 * trackScreenView is called with the activity itself.
 */
package com.gallavio.android.activities;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.gallavio.client.ui.ScreenListener;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The base of the app's screens: each tells its screen id and activity, keeps its subscriptions
 * until it is destroyed, and tracks that it is shown.
 */
public abstract class BaseActivity extends AppCompatActivity implements ScreenListener {

    private final CompositeDisposable disposables = new CompositeDisposable();

    /** Subscriptions that end with the screen. */
    public CompositeDisposable getDisposables() {
        return disposables;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back from another screen reports the
        // view again.
        trackScreenView(this);
    }

    /** Reports that the screen is shown; screens that are tracked override it. */
    protected void trackScreenView(Activity activity) {
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy ends pending work while the activity is still usable; a
        // disposed composite also disposes anything added to it later.
        disposables.dispose();
        super.onDestroy();
    }
}

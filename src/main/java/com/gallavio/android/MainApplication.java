/*
 * Sets up the process-wide services in onCreate in a fixed order, and supplies string lookups and
 * WorkManager's settings.
 */
package com.gallavio.android;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.altarel.IMP.photoeditor.filters.RsUtils;

/**
 * The app's process: it starts the application core and gives WorkManager its configuration
 * when WorkManager is first used.
 */
public class MainApplication extends Application implements androidx.work.Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.setApplicationContext(this);
        AppInitializer.getInstance();
        RsUtils.preloadRsFilters(this);
    }

    public String getLocalizedString(int id) {
        // An unknown id throws Resources.NotFoundException.
        return getString(id);
    }

    public String[] getLocalizedArray(int id) {
        return getResources().getStringArray(id);
    }

    @NonNull
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // WorkManager drops its own log messages below INFO.
        return new androidx.work.Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();
    }
}

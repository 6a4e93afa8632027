/*
 * Static helper that turns a worker class into a once-a-day periodic WorkManager request under a
 * unique name.
 */
package com.gallavio.android.work;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Schedules a worker once a day, as unique work named after its class; an existing schedule is
 * kept.
 */
public final class DailyWork {

    private DailyWork() {
    }

    public static void schedule(Context context, Class<? extends ListenableWorker> worker) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(worker, 1, TimeUnit.DAYS)
                .addTag(worker.getSimpleName())
                .build();
        // KEEP leaves an existing schedule untouched, so calling this at every start does not
        // reset the day. Two workers with the same simple name share one schedule.
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(worker.getSimpleName(), ExistingPeriodicWorkPolicy.KEEP, request);
    }
}

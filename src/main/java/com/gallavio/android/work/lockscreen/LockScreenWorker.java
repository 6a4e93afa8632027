/*
 * Worker given a once-a-day unique schedule through DailyWork; every run returns success to
 * WorkManager.
 */
package com.gallavio.android.work.lockscreen;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.android.work.DailyWork;

/**
 * Daily work for the lock screen, when the settings turn it on.
 */
public class LockScreenWorker extends Worker {

    public LockScreenWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * A second call keeps the schedule already enqueued, since DailyWork uses KEEP.
     */
    public static void schedule(Context context) {
        DailyWork.schedule(context, LockScreenWorker.class);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }
}

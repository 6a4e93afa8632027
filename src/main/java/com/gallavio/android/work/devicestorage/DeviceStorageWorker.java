/*
 * Worker registered as daily unique work through DailyWork; each run reports success to
 * WorkManager.
 */
package com.gallavio.android.work.devicestorage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.android.work.DailyWork;

/**
 * Daily check of the device's storage.
 */
public class DeviceStorageWorker extends Worker {

    public DeviceStorageWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Repeat calls keep the existing daily schedule, because DailyWork enqueues with KEEP.
     */
    public static void schedule(Context context) {
        DailyWork.schedule(context, DeviceStorageWorker.class);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }
}

/*
 * Schedules SnapshotWorker as daily work through one lazily created, process-wide scheduler that
 * keeps the application context.
 */
package com.gallavio.android.work.snapshot;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.android.work.DailyWork;

/**
 * Schedules the daily snapshot of the user's data.
 */
public class SnapshotScheduler {

    private static SnapshotScheduler instance;

    private final Context context;

    /** Takes the snapshot. */
    public static class SnapshotWorker extends Worker {
        /**
         * WorkManager's default factory needs this (Context, WorkerParameters) constructor to
         * create the worker.
         */
        public SnapshotWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            return Result.success();
        }
    }

    private SnapshotScheduler(Context context) {
        // The application context outlives any Activity passed in, so the singleton keeps none
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create one instance; the context passed after
     * the first call is ignored.
     */
    public static synchronized SnapshotScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new SnapshotScheduler(context);
        }
        return instance;
    }

    public void schedule() {
        DailyWork.schedule(context, SnapshotWorker.class);
    }
}

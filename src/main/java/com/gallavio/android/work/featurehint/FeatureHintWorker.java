/*
 * Worker scheduled once a day through DailyWork under its class name; every run ends in success.
 */
package com.gallavio.android.work.featurehint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.android.work.DailyWork;

/**
 * Daily work that shows the app's feature hints.
 */
public class FeatureHintWorker extends Worker {

    public FeatureHintWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void schedule(Context context) {
        DailyWork.schedule(context, FeatureHintWorker.class);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Result.success ends this run, and the periodic request brings the worker back the next
        // day.
        return Result.success();
    }
}

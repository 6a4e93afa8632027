/*
 * Worker put on a daily unique schedule by DailyWork, named after this class; each run reports
 * success.
 */
package com.gallavio.android.work.featurehint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.android.work.DailyWork;

/**
 * Daily check of the feature hints the server offers.
 */
public class RemoteFeatureHintCheckWorker extends Worker {

    public RemoteFeatureHintCheckWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Calling again leaves the existing schedule in place, because DailyWork uses KEEP.
     */
    public static void schedule(Context context) {
        DailyWork.schedule(context, RemoteFeatureHintCheckWorker.class);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }
}

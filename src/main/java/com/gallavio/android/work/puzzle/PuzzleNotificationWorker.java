package com.gallavio.android.work.puzzle;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.android.work.DailyWork;

/**
 * Daily work that invites the user to the puzzle.
 */
public class PuzzleNotificationWorker extends Worker {

    public PuzzleNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void schedule(Context context) {
        DailyWork.schedule(context, PuzzleNotificationWorker.class);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }
}

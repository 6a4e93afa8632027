/*
 * Shows a pic-of-the-day notification from a periodic WorkManager job, unless the server reports
 * that it pushes that picture itself. schedule enqueues the job daily under a unique name and tag.
 * Each run of createWork either cancels that tagged work or, when the feature is enabled, fetches
 * the picture, skips it if already displayed, loads its big thumbnail and hands the bitmap to the
 * notifier.
 */
package com.gallavio.android.work.picoftheday

import android.content.Context
import android.graphics.Bitmap
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.core.composition.CompositionRoot
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.ServerCaps
import com.gallavio.domain.service.ImageLoaderOptions
import com.gallavio.util.Logger
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class PicOfTheDayWorker(context: Context, workerParams: WorkerParameters)
    : RxWorker(context, workerParams) {

    override fun createWork(): Single<Result> {
        // When the server pushes the picture, cancelling by tag also ends this job's future runs,
        // and the current run still reports success.
        return if (CompositionRoot.getServerCaps()
                        .isSupported(ServerCaps.Feature.POTD_PUSH_FROM_SERVER)) {
            Logger.info(TAG) { "Pic of the day is pushed by the server, cancelling the periodic work" }
            cancelPeriodicWork(applicationContext)
            Single.just(Result.success())
        } else {
            Logger.info(TAG) { "Checking for a new pic of the day" }
            // Each filter turns an unwanted value into an empty result. The thumbnail's Maybe is
            // converted with toSingle, so an empty load raises an error just like a failed load,
            // and both become retry. An error from the repository lookup falls outside that
            // onErrorReturn and fails the whole run.
            Single.fromCallable(Callable<Boolean> {
                Controller.getInstance()
                        .configuration
                        .isPicOfTheDayDisabled()
                        .not()
            })
                    .filter(Predicate { enabled -> enabled })
                    .flatMap(Function { CompositionRoot.getPicOfTheDayRepository().findPicOfTheDay() })
                    .filter(Predicate { potd -> !potd.getDisplayed() })
                    .flatMapSingleElement(Function { potd ->
                        loadThumbnail("${potd.getProvider().getGuid()}")
                                .toSingle()
                                .map(Function { bitmap ->
                                    Controller.getInstance()
                                            .picOfTheDayNotifier.showPicOfTheDay(bitmap)
                                })
                                .map(Function { Result.success() })
                                .onErrorReturn(Function { Result.retry() })
                    })
                    // Nothing to show (disabled, none found or already shown) is a successful run.
                    .toSingle(Result.success())
        }
    }

    private fun loadThumbnail(guid: String): Maybe<Bitmap> {
        return CompositionRoot
                .getImageLoader(applicationContext)
                .load(getBigThumbnailUrl(guid), ImageLoaderOptions.noOptions())
    }

    private fun getBigThumbnailUrl(guid: String): String {
        return CompositionRoot.getImageUrlProvider().getUrlForBigThumbnail(guid)
    }

    private fun cancelPeriodicWork(context: Context): Operation {
        // Matches the tag added in schedule, so this removes the enqueued periodic request.
        return WorkManager.getInstance(context).cancelAllWorkByTag(TAG)
    }

    companion object {
        private const val TAG = "PicOfTheDayWorker"

        @JvmStatic
        fun schedule(context: Context) {
            Logger.info(TAG) { "Scheduling the pic of the day work" }
            // Both the period and the initial delay are one day, so the first check comes a day
            // after scheduling.
            val request = PeriodicWorkRequest.Builder(PicOfTheDayWorker::class.java, 1, TimeUnit.DAYS)
                    .setInitialDelay(1, TimeUnit.DAYS)
                    .addTag(TAG)
                    .build()
            // KEEP leaves an already enqueued work with this name untouched, so repeated calls do
            // not reset its delay.
            WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}

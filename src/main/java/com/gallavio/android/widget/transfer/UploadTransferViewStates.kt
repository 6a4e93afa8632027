/*
 * Connects the upload notification to the upload queue in both directions. Notification intents
 * set the queue's paused flag, and the returned provider turns each queue state into a view state
 * through one shared mapper.
 */
package com.gallavio.android.widget.transfer

import android.content.Context
import com.gallavio.android.AndroidLocalization
import com.gallavio.client.ui.navigation.TransferViewState
import com.gallavio.client.ui.navigation.TransferViewStateProvider
import com.gallavio.client.ui.navigation.UploadTransferViewStateMapper
import com.gallavio.transfer.PauseIntent
import com.gallavio.transfer.TransferStatus
import com.gallavio.transfer.TransferViewIntent
import com.gallavio.transfer.upload.UploadQueue
import com.gallavio.util.RxUtils
import io.reactivex.Observable

/**
 * The view states of the upload notification, from the state of the upload queue's transfers.
 * The notification's buttons pause the queue (PauseIntent) or let it go on (every other intent).
 */
object UploadTransferViewStates {

    /**
     * Subscribes to the intents at once, for the life of the process. Idle transfers (nothing
     * queued) hide the notification.
     */
    @JvmStatic
    fun create(context: Context, intents: Observable<TransferViewIntent>): TransferViewStateProvider {
        val queue = UploadQueue.getInstance(context)
        val mapper = UploadTransferViewStateMapper(AndroidLocalization.getInstance(context))

        // Each intent sets the flag afresh: a PauseIntent pauses, and any other intent unpauses,
        // even on a queue that was not paused. Errors in the stream are logged.
        intents.subscribe({ intent -> queue.setPaused(intent is PauseIntent) }, RxUtils.LOG_ERROR)

        // Each call gives a new stream over queue.observeState. An Idle status maps to Hidden, and
        // every other status goes through the mapper.
        return TransferViewStateProvider {
            queue.observeState().map { state ->
                if (state.status == TransferStatus.Idle) TransferViewState.Hidden else mapper.toViewState(state)
            }
        }
    }
}

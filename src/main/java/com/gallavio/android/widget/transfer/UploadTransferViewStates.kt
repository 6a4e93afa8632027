package com.gallavio.android.widget.transfer

import android.content.Context
import com.gallavio.android.AndroidLocalization
import com.gallavio.client.ui.navigation.TransferViewState
import com.gallavio.client.ui.navigation.TransferViewStateProvider
import com.gallavio.client.ui.navigation.UploadTransferViewStateMapper
import com.gallavio.transfer.PauseIntent
import com.gallavio.transfer.TransferItem
import com.gallavio.transfer.TransferState
import com.gallavio.transfer.TransferStatus
import com.gallavio.transfer.TransferViewIntent
import com.gallavio.transfer.upload.UploadQueue
import com.gallavio.util.RxUtils
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * The view states of the upload notification, from the upload queue. The notification's buttons
 * pause the queue (PauseIntent) or let it go on (every other intent).
 */
object UploadTransferViewStates {

    /**
     * Subscribes to the intents at once, for the life of the process.
     */
    @JvmStatic
    fun create(context: Context, intents: Observable<TransferViewIntent>): TransferViewStateProvider {
        val queue = UploadQueue.getInstance(context)
        val mapper = UploadTransferViewStateMapper(AndroidLocalization.getInstance(context))

        intents.subscribe({ intent -> queue.setPaused(intent is PauseIntent) }, RxUtils.LOG_ERROR)

        return TransferViewStateProvider {
            Observable.combineLatest(
                queue.observeSize(),
                queue.observePaused(),
                BiFunction<Int, Boolean, TransferViewState> { size, paused -> viewState(mapper, size, paused) })
        }
    }

    /**
     * Nothing queued hides the notification; otherwise the queue is pending or paused, with the
     * number of uploads left as details.
     */
    private fun viewState(mapper: UploadTransferViewStateMapper, size: Int, paused: Boolean): TransferViewState {
        if (size == 0) {
            return TransferViewState.Hidden
        }
        val status = if (paused) TransferStatus.Paused else TransferStatus.Pending
        return mapper.toViewState(TransferState<TransferItem>(status = status, details = size))
    }
}

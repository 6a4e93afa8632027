/*
 * Drains a transfer queue inside one Observable: it peeks at the head, transfers it while the
 * progress callback writes Running states onto the queue, removes it and emits its result on
 * success, then peeks again. The paused flag is read between requests and inside the callback, so
 * pausing aborts the transfer under way. copy lets a transfer function report percentages.
 */
package com.gallavio.transfer

import android.content.Context
import io.reactivex.Observable
import retrofit2.HttpException
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.OutputStream

/**
 * A transfer that can't go on until the user does something, such as making room; [status] tells
 * what.
 */
class TransferHeldException(val status: TransferStatus) : Exception(status.name)

/**
 * Transfers the requests of a queue one after the other, in the order they were queued, and
 * publishes the state of the transfers on the queue: Running with the progress of each request
 * (once per percent), then Idle once the queue is empty. Pausing the queue stops the request
 * under way; it stays queued. A request the server refuses for good (a 4xx answer), or whose
 * file is gone, leaves the queue and the next goes on. Any other failed request stays queued: the
 * state tells why (Failed, Roaming while the roaming hold is on, or the status of a
 * [TransferHeldException]) and the transfers are tried again later through the retry.
 */
class QueueTransferEngine<Req : TransferRequest, Res : TransferResult>(
    private val context: Context,
    private val queue: TransferQueue<Req>,
    private val retry: TransferRetry,
    private val roamingHold: Observable<Boolean>,
    /** Transfers one request, telling its progress in percent as it goes. */
    private val transfer: (Req, (Int) -> Unit) -> Res,
) : TransferEngine<Req, Res> {

    /**
     * Runs on the subscribing thread and blocks it until the queue empties, pauses or fails, or
     * the subscriber disposes.
     */
    override fun run(): Observable<Res> = Observable.create { emitter ->
        var request = queue.peek()
        while (request != null && !queue.isPaused() && !emitter.isDisposed) {
            val current: Req = request
            val left = queue.observeSize().blockingFirst()
            try {
                // A true hold sends this request into the catch, where it stays queued with the
                // Roaming status.
                if (roamingHold.blockingFirst()) throw TransferHeldException(TransferStatus.Roaming)
                var shown = 0
                queue.setState(TransferState(TransferStatus.Running, current.item, left, shown))
                val result = transfer(current) { percent ->
                    if (queue.isPaused()) throw InterruptedIOException("The transfers are paused")
                    // A transfer that reports 37 on every chunk writes the state only once.
                    if (percent != shown) {
                        shown = percent
                        queue.setState(TransferState(TransferStatus.Running, current.item, left, percent))
                    }
                }
                queue.remove(current)
                emitter.onNext(result)
                request = queue.peek()
            } catch (e: Exception) {
                // A paused queue never drops a request. An HttpException with code 404, or a
                // missing file, is dropped; a 503, or a non-HTTP exception whose null code is
                // outside the range, falls through.
                if (!queue.isPaused() && ((e as? HttpException)?.code() in 400..499 || e is FileNotFoundException)) {
                    queue.remove(current)
                    request = queue.peek()
                    continue
                }
                if (queue.isPaused()) {
                    // Setting the flag again makes the queue publish the Paused state with the
                    // queued count.
                    queue.setPaused(true)
                } else {
                    val status = (e as? TransferHeldException)?.status ?: TransferStatus.Failed
                    queue.setState(TransferState(status, current.item, left))
                    retry.scheduleRetry(context)
                }
                // Completes instead of erroring, so the worker ends the run as a success.
                emitter.onComplete()
                return@create
            }
        }
        if (request == null) {
            queue.setState(TransferState.initial())
        }
        emitter.onComplete()
    }

    companion object {
        /**
         * Copies the whole input to the output, telling the progress in percent of [length] bytes.
         */
        fun copy(input: InputStream, output: OutputStream, length: Long, progress: (Int) -> Unit) {
            val buffer = ByteArray(8192)
            var copied = 0L
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                output.write(buffer, 0, read)
                copied += read
                // For example, 4096 of 8192 bytes reports 50; a length of 0 or less reports 0
                // throughout.
                progress(if (length > 0) (copied * 100 / length).toInt() else 0)
            }
        }
    }
}

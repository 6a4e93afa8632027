/*
 * Turns upload and download pending-transfer changes into a stream of space saver states,
 * re-reading the controller's state once on subscription and then at most once per second.
 */
package app.freespace

import com.gallavio.client.controller.PendingTransfer
import com.gallavio.client.controller.SpaceSaverController
import com.gallavio.client.controller.SpaceSaverState
import com.gallavio.transfer.PendingInfo
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SpaceSaverStateProvider(
    private val spaceSaverController: SpaceSaverController,
    private val uploadTransferPendingInfo: Observable<PendingInfo<PendingTransfer>>,
    private val downloadTransferPendingInfo: Observable<PendingInfo<PendingTransfer>>
) {
    /**
     * Transfer values only act as Unit signals; throttleLast keeps the last signal in each
     * one-second window, and startWith(Unit) forces one read before any transfer changes.
     */
    fun observeState(): Observable<SpaceSaverState> = uploadTransferPendingInfo
        .distinctUntilChanged()
        .mergeWith(downloadTransferPendingInfo.distinctUntilChanged())
        .map(TransferChangeSignal::checkTransferInfo)
        .throttleLast(1, TimeUnit.SECONDS)
        .startWith(Unit)
        .map { spaceSaverController.getState() }
        .subscribeOn(Schedulers.io())
}

package app.freespace

import com.gallavio.client.controller.PendingTransfer
import com.gallavio.transfer.PendingInfo

internal object TransferChangeSignal {
    /**
     * Returns Unit, so the transfer payload is dropped and only the change signal remains.
     */
    fun checkTransferInfo(transferInfo: PendingInfo<PendingTransfer>) {
        // just need value to trigger aggregated update but not to get them here
    }
}

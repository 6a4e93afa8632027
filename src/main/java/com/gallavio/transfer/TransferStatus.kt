/*
 * The values a TransferState's status can take, from idle through running to the reasons transfers
 * wait or fail.
 */
package com.gallavio.transfer

/**
 * Where the transfers of one kind stand, as the transfer engine reports it.
 */
enum class TransferStatus {
    Idle,
    Pending,
    Validating,
    Running,
    TermsAndConditionsNotAccepted,
    MandatoryEmailNotSet,
    NoConnection,
    Roaming,
    NeedWifi,
    NeedStorage,
    NeedStorageNoUpgrade,
    Failed,
    Paused,
    AutoPaused,
}

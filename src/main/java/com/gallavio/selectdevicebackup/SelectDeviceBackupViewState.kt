/*
 * Declares the backup modes of the choice; NONE is the only one.
 */
package com.gallavio.selectdevicebackup

/** The choice of what the phone backs up. */
class SelectDeviceBackupViewState {
    enum class BackupMode { NONE }
}

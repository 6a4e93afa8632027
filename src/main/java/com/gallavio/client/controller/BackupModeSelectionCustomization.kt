/*
 * Decides whether to prompt the user to choose a backup mode and whether to show a backup card,
 * combining remote config flags, stored key-value state and the account quota. setBackupRequired
 * and setBackupMode write the two store keys that shouldPromptBackup and shouldShowBackupCard
 * later read. Once a mode other than NONE is stored, the card stops showing. Each remote flag read
 * falls back to the local customization value when the read throws.
 */
package com.gallavio.client.controller

import com.gallavio.client.account.AccountQuota
import com.gallavio.client.customization.Customization
import com.gallavio.client.services.LabelManager
import com.gallavio.configuration.RemoteConfig
import com.gallavio.configuration.RemoteConfigKey
import com.gallavio.selectdevicebackup.SelectDeviceBackupViewState.BackupMode
import com.gallavio.util.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import data.storage.keyvalue.KeyValueStore

class BackupModeSelectionCustomization(
    private val customization: Customization,
    private val store: KeyValueStore,
    private val remoteConfig: RemoteConfig,
    private val unprotectedItemsNotifier: UnprotectedItemsNotifier,
) {
    fun shouldPromptBackup(): Boolean {
        return isBackupModeSelectionEnabled && isBackupRequired
    }

    fun setBackupRequired(value: Boolean) {
        store.put(STORE_KEY_BACKUP_REQUIRED, value)
    }

    /**
     * Converts the customization percentage to a fraction, so 80 becomes 0.8.
     */
    val backupThresholdRatio
        get() = customization.getBackupThresholdPercentage() / 100.0

    fun shouldShowBackupCard(accountQuota: AccountQuota): Boolean {
        return isBackupModeSelectionCardEnabled &&
            !isBackupModeSelected &&
            isQuotaBelowLimit(accountQuota) &&
            hasUnprotectedItems
    }

    fun setBackupMode(value: BackupMode) {
        store.put(STORE_KEY_BACKUP_MODE, value)
    }

    /**
     * Defaults to BackupMode.NONE when nothing was stored, which isBackupModeSelected treats as no
     * choice made yet.
     */
    val backupMode
        get() = store.get(
            STORE_KEY_BACKUP_MODE,
            BackupMode::class.java,
            BackupMode.NONE
        )

    private val hasUnprotectedItems: Boolean
        get() {
            // Looks up the plugin registered under the media source id through the global
            // Controller singleton.
            val devicePlugin = Controller.getInstance().pluginRegistry.getPlugin(LabelManager.MEDIA_SOURCE_ID)
            return unprotectedItemsNotifier.hasUnprotectedItems(devicePlugin)
        }

    private val isBackupModeSelected
        get() = backupMode != BackupMode.NONE

    private val isBackupRequired
        get() = store.get(
            STORE_KEY_BACKUP_REQUIRED,
            Boolean::class.java,
            false
        )

    /**
     * The limit is in megabytes and is multiplied by 1024 * 1024 before the comparison, so a 500
     * MB limit compares used space against 524288000.
     */
    private fun isQuotaBelowLimit(accountQuota: AccountQuota) =
        accountQuota.getUsedSpace() < customization.getBackupModeSelectionQuotaLimitMb() * 1024L * 1024L

    val isBackupModeSelectionCardEnabled: Boolean
        get() {
            // A throwing remote read is reported to Crashlytics and logged, then the local
            // customization flag is used instead. The value is read again on every access and is
            // not cached.
            return try {
                remoteConfig.getBoolean(RemoteConfigKey.BackupModeSelectionCardEnabled.key)
            } catch (throwable: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
                Logger.error("BackupModeSelectionCustomization", { "Error while reading the remote config value" }, throwable)
                customization.isBackupModeSelectionCardEnabled()
            }
        }

    val isBackupModeSelectionEnabled: Boolean
        get() {
            return try {
                remoteConfig.getBoolean(RemoteConfigKey.BackupModeSelectionEnabled.key)
            } catch (throwable: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
                Logger.error("BackupModeSelectionCustomization", { "Error while reading the remote config value" }, throwable)
                customization.isBackupModeSelectionEnabled()
            }
        }

    companion object {
        const val STORE_KEY_BACKUP_MODE = "STORE_KEY_BACKUP_MODE_SELECTED"
        const val STORE_KEY_BACKUP_REQUIRED = "STORE_KEY_BACKUP_REQUIRED"
    }
}

/*
 * Uploads selected metadata fields of one media item to the server as a background job and turns
 * the outcome into a WorkManager result. enqueue packs the item id, field names and plugin id into
 * input data, and the job only starts once a network connection is available. doWork reads those
 * values back, looks up the plugin's metadata table and hands everything to
 * SaveMetadataWorkerLogic. execute builds a JSON body, posts it, and routes the response to
 * success, server-error or exception handling. Every outcome other than retry calls clearDirty on
 * the record.
 */
package com.gallavio.android.work.media

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.gallavio.android.work.BasicNetworkWorker
import com.gallavio.client.source.media.MediaItemFactory
import com.gallavio.client.storage.ItemRecord
import com.gallavio.client.storage.Table
import com.gallavio.sapisync.SapiResultError
import com.gallavio.sapi.http.SapiHandler
import com.gallavio.util.Logger
import org.json.JSONObject
import app.media.source.plugin.MediaPlugin
import java.io.IOException

internal class SaveMetadataWorker(context: Context,
                                  workerParams: WorkerParameters) :
    BasicNetworkWorker(context, workerParams) {

    /**
     * A missing id key reads as -1.
     */
    private val itemId: Long by lazy {
        inputData.getLong("EXTRA_ITEM_ID", -1L)
    }

    /**
     * A missing array becomes empty, so the payload then carries only the item's id.
     */
    private val metadataFields: Array<out String> by lazy {
        inputData.getStringArray("EXTRA_METADATA_FIELDS") ?: emptyArray<String>()
    }

    /**
     * Reads -1 if the key is absent, and is resolved through the controller's registry only when
     * doWork first reads metadataTable.
     */
    private val refreshablePlugin: MediaPlugin by lazy {
        val pluginId = inputData.getInt("EXTRA_REFRESHABLE_ID", -1)
        controller.pluginRegistry.getPlugin(pluginId)
    }

    override fun doWork(): Result {
        // The logic class receives plain values rather than the worker, so everything it uses is
        // passed in here.
        return SaveMetadataWorkerLogic(
            itemId = itemId,
            metadataTable = refreshablePlugin.metadataTable,
            metadataFields = metadataFields,
            runAttemptCount = runAttemptCount,
            sapiHandler = sapiHandler
        ).execute()
    }

    class SaveMetadataWorkerLogic(private val itemId: Long,
                                  private val metadataTable: Table,
                                  private val metadataFields: Array<out String>,
                                  private val runAttemptCount: Int,
                                  private val sapiHandler: SapiHandler) {

        /**
         * The record is loaded from the metadata table on first use, which is inside buildPayload.
         */
        private val item: ItemRecord by lazy {
            MediaItemFactory.create(itemId, metadataTable)
        }

        private val itemGuid: String by lazy {
            MediaItemFactory.guidOf(item)
        }

        private val itemMediaType: String by lazy {
            MediaItemFactory.mediaTypeOf(item)
        }

        // maps client UI field name to server field name
        private val fieldNames = mapOf(
            "name" to "name",
            "favorite" to "favorite"
        )

        /**
         * Produces {"data": {"id": guid, serverName: value, ...}}; for fields ["favorite"] with a
         * stored 1L, the body is {"data": {"id": guid, "favorite": true}}.
         */
        private fun buildPayload(): JSONObject {
            val payload = JSONObject()
            // A failure while building is logged and thrown on, so no request goes out without
            // the item's data.
            try {
                val data = JSONObject().apply {
                    put("id", itemGuid)
                    metadataFields.forEach { column ->
                        val value = item.getValue(item.getColumn(column))
                        // Each client column name is translated through fieldNames to its server
                        // name, and the value is passed through normalizeValue first.
                        put(fieldNames[column], normalizeValue(column, value))
                    }
                }
                payload.put("data", data)
            } catch (e: Exception) {
                Logger.error("SaveMetadataWorker", { "Cannot build JSONObject payload" }, e)
                throw e
            }
            return payload
        }

        /**
         * favorite is stored as a number: 1L becomes true, and any other value, such as 0L,
         * becomes false; other columns are sent unchanged.
         */
        private fun normalizeValue(column: String, value: Any) : Any = when (column) {
            "favorite" -> value == 1L
            else -> value
        }

        fun execute(): Result {
            Logger.info("SaveMetadataWorker") { "Executing favourite request." }
            // Exceptions thrown while building the payload or handling the response, such as from
            // clearDirty, are caught here too and go through handleException.
            return try {
                val metadata = buildPayload()
                // The endpoint path is chosen by the item's media type, so items of different
                // types post to different upload routes.
                val response =
                    sapiHandler.request("upload/$itemMediaType", "save-metadata", null, null, metadata, "POST")
                // A response can arrive and still carry an error, so it is checked before it is
                // treated as success.
                if (SapiResultError.isSapiError(response)) {
                    val sapiError = SapiResultError.extractFromSapiResponse(response)
                    return handleSapiError(sapiError)
                } else {
                    return handleSuccess()
                }

            } catch (e: Exception) {
                handleException(e)
            }
        }

        private fun handleSuccess(): Result {
            Logger.info("SaveMetadataWorker") { "Metadata saved" }
            clearDirty()
            return Result.success()
        }

        // Resets the "dirty" flag of the item record
        private fun clearDirty() {
            // The record is read again by itemId instead of reusing the lazily loaded item, then
            // written back through the factory.
            val record = metadataTable.getRecord(itemId).apply {
                setValue(getColumn("dirty"), 0L)
            }
            MediaItemFactory.save(record, metadataTable)
        }

        /**
         * Retries once on a MED-1000 error, otherwise resets the dirty flag and fails.
         */
        private fun handleSapiError(sapiError: SapiResultError): Result {
            Logger.warn("SaveMetadataWorker") { ": ${sapiError.getErrorMessage()} (${sapiError.errorCode}) -> trying to sync it for Feedback reporting" }
            // runAttemptCount is 0 on the first run and 1 on the second, so this error code asks
            // for a retry after either of them; from the third run on, the record is cleaned and
            // the job fails.
            return if ("MED-1000" == sapiError.errorCode && runAttemptCount <= 1) {
                Logger.info("SaveMetadataWorker") { "Need to retry save metadata operation" }
                Result.retry()
            } else {
                clearDirty()
                Result.failure()
            }
        }

        private fun handleException(e: Exception): Result {
            Logger.error("SaveMetadataWorker", { "Internal exception" }, e)
            // An IOException is treated as transient, and the retry leaves the dirty flag set; any
            // other exception clears it and fails, so this job does not send the item again.
            return if (e is IOException) {
                Result.retry()
            } else {
                clearDirty()
                Result.failure()
            }
        }
    }

    companion object {

        @JvmStatic
        fun enqueue(context: Context, itemId: Long, fields: Array<out String>, pluginId: Int) {
            Logger.debug("SaveMetadataWorker") { "Enqueue save metadata request" }

            val workManager = WorkManager.getInstance(context)

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(SaveMetadataWorker::class.java)
                .setConstraints(constraints)
                .setInputData(
                    Data.Builder()
                        .putLong("EXTRA_ITEM_ID", itemId)
                        .putStringArray("EXTRA_METADATA_FIELDS", fields)
                        .putInt("EXTRA_REFRESHABLE_ID", pluginId)
                        .build()
                )
                .build()

            workManager.enqueue(workRequest)
        }
    }
}

/*
 * Gives network workers two shared helpers, the app's Controller and the SapiHandler, each looked
 * up lazily from its global holder.
 */
package com.gallavio.android.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.composition.CompositionRoot
import com.gallavio.android.AppInitializer
import com.gallavio.client.controller.Controller
import com.gallavio.sapi.http.SapiHandler

/**
 * Base of the workers that call the server for the signed-in user. The controller and the SAPI
 * handler are resolved on first use, when the work runs.
 */
abstract class BasicNetworkWorker(context: Context, parameters: WorkerParameters) :
    Worker(context, parameters) {

    /**
     * Read from AppInitializer's instance on first access and kept for the worker's life; later
     * accesses return the same value.
     */
    protected val controller: Controller by lazy { AppInitializer.getInstance().controller }

    protected val sapiHandler: SapiHandler by lazy { CompositionRoot.getSapiHandler() }
}

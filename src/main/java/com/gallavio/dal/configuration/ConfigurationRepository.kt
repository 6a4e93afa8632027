/*
 * Lists the settings pages as an Observable that first emits the copy stored in shared preferences
 * and then the server's, storing each server answer whole under one key.
 */
package com.gallavio.dal.configuration

import android.content.Context
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.rest.RestProvider
import com.gallavio.sapi.util.verifyResponse
import data.storage.keyvalue.SharedPreferencesKeyValueStore
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.GET

/**
 * The pages the server offers to read from the settings (privacy policy, terms of use...), kept on
 * the device so that the list shows at once the next time.
 */
class ConfigurationRepository(context: Context, restProvider: RestProvider) {

    /** A page: its title, its address relative to the server's, and the user feature it belongs to, if any. */
    class Page(val title: String, val link: String, val feature: String?)

    /**
     * The whole wrapper is stored, so the cached copy and the server answer keep the same shape.
     */
    class PagesWrapper(val pages: List<Page>)

    interface PagesSapi {
        @GET("configuration/pages")
        fun getPages(): Single<BaseApiWrapper<PagesWrapper>>
    }

    /**
     * Preferences file "configuration"; if the server call fails, getPages still emits this stored
     * list before ending in the error.
     */
    private val store = SharedPreferencesKeyValueStore(context, "configuration")
    private val sapi = restProvider.createAuthenticatedService(PagesSapi::class.java)

    /** The pages kept on the device (none the first time), then the server's, which are kept in their place. */
    fun getPages(): Observable<List<Page>> =
        Observable.fromCallable { store.get(KEY, PagesWrapper::class.java, PagesWrapper(emptyList())).pages }
            .concatWith(sapi.getPages()
                .map { it.verifyResponse(); it.data }
                .doOnSuccess { store.put(KEY, it) }
                .map { it.pages }
                .toObservable())

    private companion object {
        // Changing this key leaves the old copy unread, so the next first emission is an empty
        // list.
        const val KEY = "pages"
    }
}

/*
 * Fetches items through MediaSapiClient and saves each one through MediaItemFactory into the table
 * tableOf picks for it. It then emits the list as a single-value Observable whose work runs on the
 * io scheduler.
 */
package com.gallavio.media.loader

import com.gallavio.client.source.media.MediaItemFactory
import com.gallavio.client.storage.Table
import com.gallavio.media.model.Item
import com.gallavio.media.sapi.MediaSapiClient
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Loads the user's media items from the server and keeps each in the local table [tableOf] gives
 * for it, where the players find them by guid.
 */
class ItemsLoader(private val client: MediaSapiClient, private val tableOf: (Item) -> Table) {

    fun loadItems(): Observable<List<Item>> = client.getItems()
        .doOnSuccess { items -> items.forEach { MediaItemFactory.save(it, tableOf(it)) } }
        .toObservable()
        .subscribeOn(Schedulers.io())
}

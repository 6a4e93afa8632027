package com.gallavio.media.loader

import com.gallavio.client.source.media.MediaItemFactory
import com.gallavio.client.storage.Table
import com.gallavio.media.model.Item
import com.gallavio.media.sapi.MediaSapiClient
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Loads the user's media items from the server and keeps them in the local media table, where the
 * players find them by guid.
 */
class ItemsLoader(private val client: MediaSapiClient, private val table: Table) {

    fun loadItems(): Observable<List<Item>> = client.getItems()
        .doOnSuccess { items -> items.forEach { MediaItemFactory.save(it, table) } }
        .toObservable()
        .subscribeOn(Schedulers.io())
}

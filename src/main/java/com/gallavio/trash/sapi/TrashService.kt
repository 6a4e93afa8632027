/*
 * The trash contract callers use; emptying the trash reports only completion or failure.
 */
package com.gallavio.trash.sapi

import io.reactivex.Completable

/** The user's trash on the server. */
interface TrashService {
    fun emptyTrash(): Completable
}

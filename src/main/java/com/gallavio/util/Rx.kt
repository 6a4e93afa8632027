package com.gallavio.util

import io.reactivex.Observable

/** The given values, in order. */
fun <T> observableOf(vararg values: T): Observable<T> = Observable.fromArray(*values)

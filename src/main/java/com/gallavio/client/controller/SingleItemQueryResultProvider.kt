package com.gallavio.client.controller

/** A query of one item. */
class SingleItemQueryResultProvider(val itemId: Long, val mediaTypeId: Int) : QueryResultHolder

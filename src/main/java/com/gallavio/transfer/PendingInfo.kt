package com.gallavio.transfer

/** How many transfers of a kind are waiting in their queue. */
data class PendingInfo<T>(val count: Int)

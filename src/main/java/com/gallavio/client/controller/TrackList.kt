package com.gallavio.client.controller

/** The items a player goes through with next and previous, in order. */
class TrackList(val items: List<String>) : QueryResultHolder

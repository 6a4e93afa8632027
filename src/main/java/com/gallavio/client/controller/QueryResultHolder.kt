package com.gallavio.client.controller

import java.io.Serializable

/** The query whose items the previewer shows, handed to it with the screen's extras. */
interface QueryResultHolder : Serializable

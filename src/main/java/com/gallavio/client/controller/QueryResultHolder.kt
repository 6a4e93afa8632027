package com.gallavio.client.controller

import android.os.Parcelable

/** The query whose items the previewer shows, handed to it with the screen's extras. */
interface QueryResultHolder : Parcelable

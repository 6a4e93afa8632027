package com.gallavio.platform

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device is online now. */
class NetworkStatus(private val context: Context) {

    @Suppress("DEPRECATION")
    fun isConnected(): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}

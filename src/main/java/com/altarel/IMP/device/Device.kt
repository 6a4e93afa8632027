package com.altarel.IMP.device

/** A device of the user's, known by the id the app gave it. */
class Device(val deviceID: String)

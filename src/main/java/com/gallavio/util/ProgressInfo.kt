package com.gallavio.util

/** How far a transfer has got. */
class ProgressInfo(val percentage: Int)

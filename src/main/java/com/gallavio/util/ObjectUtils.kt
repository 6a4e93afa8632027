package com.gallavio.util

object ObjectUtils {
    @JvmStatic
    fun isNotNullNorEmpty(value: String?): Boolean = !value.isNullOrEmpty()
}

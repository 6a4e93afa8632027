package com.gallavio.util

object ObjectUtils {
    fun isNotNullNorEmpty(value: String?): Boolean = !value.isNullOrEmpty()
}

/*
 * Wraps a creator function as a provider factory that returns the creator's view model whatever
 * class is asked for; the cast is unchecked, so a mismatch surfaces as ClassCastException where
 * the caller uses the result.
 */
package com.gallavio.util.mvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the view model that [create]'s function builds, for `ViewModelProviders.of(owner, factory)`.
 */
object ViewModelFactory {

    fun <VM : ViewModel> create(creator: () -> VM): ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = creator() as T
        }
}

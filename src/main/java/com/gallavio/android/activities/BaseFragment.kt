/*
 * Gives fragments a composite that is cleared rather than disposed in onStop, so the same
 * composite accepts new subscriptions when the fragment starts again.
 */
package com.gallavio.android.activities

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.disposables.CompositeDisposable

/** A fragment whose subscriptions in [disposables] last until it stops. */
abstract class BaseFragment : Fragment() {

    protected val disposables = CompositeDisposable()

    protected val containerActivity: FragmentActivity?
        get() = activity

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }
}

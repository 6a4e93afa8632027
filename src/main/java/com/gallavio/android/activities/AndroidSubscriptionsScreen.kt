/*
 * Shows the user's plan and quota in one text view, filled from the subscription repository's
 * stream and updated on the main thread each time it emits. The quota is formatted as a short file
 * size inside the subscriptions_plan string; errors are only logged and leave the text as it was.
 */
package com.gallavio.android.activities

import android.os.Bundle
import android.text.format.Formatter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gallavio.client.controller.Controller
import com.gallavio.util.RxUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import pk.com.onecloud.cloud.R

/** The user's subscription: the plan and its quota. */
class AndroidSubscriptionsScreen : AppCompatActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        setContentView(text)
        disposables.add(Controller.getInstance().subscriptionsService.subscriptionRepository.getSubscription()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ text.text = getString(R.string.subscriptions_plan, it.data.plan, Formatter.formatShortFileSize(this, it.data.quota)) }, RxUtils.LOG_ERROR))
    }

    override fun onDestroy() {
        // Disposes the subscription so a late answer does not touch the destroyed view.
        disposables.clear()
        super.onDestroy()
    }
}

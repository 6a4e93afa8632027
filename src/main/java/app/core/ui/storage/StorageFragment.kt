/*
 * Shows the used space and the quota in one text view. onCreateView subscribes to the subscription
 * repository, takes the result on the main thread and formats both byte counts into the
 * storage_space string. onDestroyView disposes that subscription. Errors go to RxUtils.LOG_ERROR,
 * leaving the text as the layout set it.
 */
package app.core.ui.storage

import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gallavio.client.controller.Controller
import com.gallavio.util.RxUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import pk.com.onecloud.cloud.R

/** The user's storage: the space used and the space of the plan. */
class StorageFragment : Fragment() {

    /**
     * The pending subscription load, disposed in onDestroyView.
     */
    private var loading: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_storage, container, false)
        val space = view.findViewById<TextView>(R.id.storage_space)!!
        loading = Controller.getInstance().subscriptionsService.subscriptionRepository.getSubscription()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Formatting uses the view's context, for example for its locale.
                val context = view.context
                space.text = getString(R.string.storage_space,
                    Formatter.formatShortFileSize(context, it.data.used),
                    Formatter.formatShortFileSize(context, it.data.quota))
            }, RxUtils.LOG_ERROR)
        return view
    }

    override fun onDestroyView() {
        // Disposing before super stops a late result from calling getString after the view is
        // gone.
        RxUtils.dispose(loading)
        super.onDestroyView()
    }
}

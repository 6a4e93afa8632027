/*
 * Edits the password, expiration and office-collaboration settings of one folder's shared link
 * through FolderLinksViewModel. Row taps and switch changes first check that the display is ready
 * and that the user's features allow the action; otherwise they undo the switch and open a plan
 * screen. Dialogs collect the values, and the set methods turn them into ViewIntents on a
 * PublishSubject that the view model processes. View states come back to renderViewState, which
 * sets the switches while applyingViewState keeps their listeners quiet, and view effects become
 * toasts or a share. onCreateView has to run before onStart, because rendering writes to the
 * lateinit views; the subject is created in each onStart and completed in each onStop.
 */
package com.gallavio.android.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import app.core.composition.CompositionRoot
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.ServerCaps
import com.gallavio.client.controller.SubscriptionHelper
import com.gallavio.dal.PlansRepository
import com.gallavio.dal.userfeature.UserFeature
import com.gallavio.dal.userfeature.UserFeatureRepository
import com.gallavio.features.model.Feature
import com.gallavio.folders.FoldersViewOptions
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.folders.FoldersViewSettings
import com.gallavio.folders.FoldersViewState
import com.gallavio.folders.links.FolderLinksViewModel
import com.gallavio.folders.sharing.LinkSharer
import com.gallavio.folders.sharing.SecureShareFolderFeatureCompat
import com.gallavio.functional.Optional
import com.gallavio.ui.common.NavigationManager
import com.gallavio.util.RxUtils
import com.gallavio.util.Version
import com.gallavio.util.mvi.ViewModelFactory
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import pk.com.onecloud.cloud.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * editing and folderId reach the rest of the class only through the arguments bundle built in
 * init, never as fields.
 */
class LinkPermissionsFragment(
    editing: Boolean = false,
    folderId: String = ""
): BaseFragment() {

    init {
        // Kept in the arguments, which the system hands back to a fragment it recreates through
        // the constructor without arguments.
        arguments = Bundle().apply {
            putBoolean("editing", editing)
            putString("folderId", folderId)
        }
    }

    private val editing get() = requireArguments().getBoolean("editing")
    /**
     * The !! throws if the key is absent; the default empty folderId is stored and passes,
     * matching no link in renderViewState.
     */
    private val folderId get() = requireArguments().getString("folderId")!!

    /**
     * Each dependency is fetched from CompositionRoot on first use and then reused for the
     * fragment's lifetime.
     */
    private val userFeatureRepository: UserFeatureRepository by lazy { CompositionRoot.getUserFeatureRepository() }
    private val navigationManager: NavigationManager by lazy { CompositionRoot.getNavigationManager() }
    private val secureShareFolderFeatureCompat: SecureShareFolderFeatureCompat by lazy { CompositionRoot.getSecureShareFolderFeatureCompat() }
    private val promotedPlanRepository: PlansRepository by lazy { CompositionRoot.getPlansRepository() }
    private val subscriptionHelper: SubscriptionHelper by lazy { CompositionRoot.getSubscriptionHelper() }

    private lateinit var passwordSubtitle: TextView
    private lateinit var expirationSubtitle: TextView
    private lateinit var msOfficeCollaborationSubtitle: TextView

    private lateinit var passwordSwitch: Switch
    private lateinit var expirationSwitch: Switch
    private lateinit var msOfficeCollaborationSwitch: Switch

    /**
     * Intents sent before the first onStart throw, since the subject is lateinit; after onStop the
     * completed subject ignores onNext, so late dialog callbacks send nothing.
     */
    private lateinit var subject: PublishSubject<FolderLinksViewModel.ViewIntent>

    /**
     * Absolute epoch time in ms once known, -1 before; only a positive value seeds the date
     * picker.
     */
    private var mExpirationTime: Long = -1
    private var mPassword: String = ""
    private var mMsOfficeEnabled: Boolean = false
    /**
     * True only while renderViewState runs, so the switch listeners ignore the changes it makes.
     */
    private var applyingViewState: Boolean = false

    /**
     * Called by the factory only when no FolderLinksViewModel is already stored for this fragment,
     * so the repository is built once per view-model lifetime.
     */
    private fun createViewModel(): FolderLinksViewModel {
        val filter = FoldersViewSettings.FolderLinksFilter
        val state = FoldersViewState()
        val options = FoldersViewOptions()
        val mediaClient = CompositionRoot.getMediaClient()
        val folderClient = CompositionRoot.getFolderClient()
        val caps = ServerCaps.from(Controller.getInstance())
        val viewRepository = FoldersViewRepository(filter, state, options, mediaClient, folderClient, caps)
        return FolderLinksViewModel(viewRepository)
    }

    /**
     * Needs both a server at or above the fixed version and the VIEWANDEDIT feature being present
     * with any status, unlike isFeatureActive, which also requires ACTIVE. Only the office row's
     * visibility depends on it.
     */
    private fun canViewAndEdit(): Boolean {
        val caps = ServerCaps.from(Controller.getInstance())
        if (caps.serverVersion >= Version.parse("25.0.0.3")) {
            val optFeature = userFeatureRepository.getFeature(UserFeature.VIEWANDEDIT)
            if (optFeature.isPresent())
                return true
        }
        return false
    }

    /**
     * Every tap and switch handler below checks this first and does nothing, or undoes the switch,
     * while it is false.
     */
    private fun isDisplayReady() = Controller.getInstance().displayManager.isReady()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.link_permissions_fragment, container, false)
        // Uses whatever features are cached at inflation; onStart reruns this once the refresh
        // completes.
        showFeatureRows(view)

        //hook to LinkPermissionsFragment layout elements
        passwordSubtitle = view.findViewById<TextView>(R.id.passwordsubtitle)!!
        expirationSubtitle = view.findViewById<TextView>(R.id.expirationsubtitle)!!
        msOfficeCollaborationSubtitle = view.findViewById<TextView>(R.id.msofficesubtitle)!!
        passwordSwitch = view.findViewById<Switch>(R.id.passwordswitch)!!
        expirationSwitch = view.findViewById<Switch>(R.id.expirationswitch)!!
        msOfficeCollaborationSwitch = view.findViewById<Switch>(R.id.msofficeswitch)!!

        //expiration
        view.findViewById<RelativeLayout>(R.id.expirationlayout)!!.setOnClickListener {
            if (isDisplayReady()) {
                if (!isFeatureActive(UserFeature.SECURELINKS)) {
                    openPromotedPlan()
                } else {
                    showExpirationPicker()
                }
            }
        }

        //password
        view.findViewById<RelativeLayout>(R.id.passwordlayout)!!.setOnClickListener {
            if (isDisplayReady()) {
                if (!isFeatureActive(UserFeature.SECURELINKS)) {
                    openPromotedPlan()
                } else {
                    showPasswordDialog()
                }
            }
        }

        //password checkbox
        val passwordCheckedChanged = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (!isDisplayReady()) {
                    setCheckedSilently(passwordSwitch, !isChecked, this)
                    return
                }
                if (applyingViewState) return

                if (!isFeatureActive(UserFeature.SECURELINKS)) {
                    setCheckedSilently(passwordSwitch, !isChecked, this)
                    openPromotedPlan()
                } else if (isChecked) {
                    // Turning the switch on only opens the dialog; if it is cancelled or left
                    // empty, the switch goes back off without sending anything further from here.
                    showPasswordDialog { setCheckedSilently(passwordSwitch, false, this) }
                } else {
                    // Turning it off sends an empty password, which the SavePassword effect
                    // reports as removal.
                    setPassword("")
                }
            }
        }
        passwordSwitch.setOnCheckedChangeListener(passwordCheckedChanged)

        //expiration checkbox
        val expirationCheckedChanged = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (!isDisplayReady()) {
                    setCheckedSilently(expirationSwitch, !isChecked, this)
                    return
                }
                if (applyingViewState) return

                if (!isFeatureActive(UserFeature.SECURELINKS)) {
                    setCheckedSilently(expirationSwitch, !isChecked, this)
                    openPromotedPlan()
                } else if (isChecked) {
                    showExpirationPicker { setCheckedSilently(expirationSwitch, false, this) }
                } else {
                    // Turning expiration off sends zero, which setExpirationTime sends as 0
                    // minutes and keeps as 0.
                    setExpirationTime(0)
                }
            }
        }
        expirationSwitch.setOnCheckedChangeListener(expirationCheckedChanged)

        //msoffice collaboration
        val msOfficeLayout = view.findViewById<RelativeLayout>(R.id.msofficelayout)!!
        // The tap sends the opposite of the switch's current state but leaves the switch alone;
        // its displayed state comes from renderViewState. Both SECURELINKS and VIEWANDEDIT must be
        // active.
        msOfficeLayout.setOnClickListener {
            if (isDisplayReady()){
                if (isFeatureActive(UserFeature.SECURELINKS) && isFeatureActive(UserFeature.VIEWANDEDIT)){
                    setMsOfficeEnabled(!msOfficeCollaborationSwitch.isChecked)
                } else {
                    openPromotedPlan()
                }
            }
        }

        msOfficeCollaborationSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (!isDisplayReady()) {
                    setCheckedSilently(msOfficeCollaborationSwitch, !isChecked, this)
                    return
                }
                //compat for application code updating switch, preventing callback propagation
                if (applyingViewState) return

                if (isFeatureActive(UserFeature.SECURELINKS) && isFeatureActive(UserFeature.VIEWANDEDIT)){
                    setMsOfficeEnabled(isChecked)
                } else {
                    //undo the on-off switch change
                    setCheckedSilently(msOfficeCollaborationSwitch, !isChecked, this)
                    openPromotedPlan()
                }
            }
        })

        // Without this the system does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true)

        return view
    }

    /** The promo icons and the office row, as the user's features last loaded allow. */
    private fun showFeatureRows(view: View) {
        // The expiration and password promo icons follow the compat check, while the office icon
        // is hidden only when both features are active.
        val promoSecure = if (secureShareFolderFeatureCompat.isEnabled()) View.GONE else View.VISIBLE
        view.findViewById<ImageView>(R.id.pro_hook_expiration)!!.visibility = promoSecure
        view.findViewById<ImageView>(R.id.pro_hook_password)!!.visibility = promoSecure
        view.findViewById<ImageView>(R.id.pro_hook_msoffice)!!.visibility =
            if (isFeatureActive(UserFeature.SECURELINKS) && isFeatureActive(UserFeature.VIEWANDEDIT)) View.GONE else View.VISIBLE

        view.findViewById<RelativeLayout>(R.id.msofficelayout)!!.visibility =
            if (canViewAndEdit())
                View.VISIBLE
            else
                View.GONE
    }

    /**
     * The result arrives as a ShareLink view effect, which shares the link and finishes the
     * activity.
     */
    private fun submitSave(): Boolean {
        subject.onNext(FolderLinksViewModel.ViewIntent.ShareFolder(folderId))
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuid_link_save -> {
                submitSave()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (menu.findItem(R.menu.menu_link_permissions) == null) {
            inflater.inflate(R.menu.menu_link_permissions, menu)
            // In editing mode the save item is taken out, and only the other entries from the menu
            // resource stay.
            if (editing) {
                menu.removeItem(R.id.menuid_link_save)
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onStart() {
        super.onStart()

        // A fresh subject is needed on each start because onStop completes the previous one, and a
        // completed subject delivers no more items.
        subject = PublishSubject.create()

        // Scoped to this fragment, so the same view model and its state are returned across starts
        // and configuration changes.
        val viewModel = ViewModelProviders
            .of(this, ViewModelFactory.create { createViewModel() })
            .get(FolderLinksViewModel::class.java)

        disposables.add(
            viewModel.viewState()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { renderViewState(it) }
        )

        disposables.add(
            viewModel.viewEffects()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onViewEvent(it) }
        )

        // The trailing block sends RemoveLink for this folder only in editing mode, whenever
        // processIntents runs it.
        viewModel.processIntents(subject) {
            if (editing) {
                subject.onNext(FolderLinksViewModel.ViewIntent.RemoveLink(folderId))
            }
        }

        // The user's features and plan are loaded again on each start, as they may have changed or
        // not be in yet; the rows follow them once both are in, and the gates read them.
        disposables.add(
            Completable.mergeArray(userFeatureRepository.refresh(), promotedPlanRepository.refresh())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showFeatureRows(requireView()) }, RxUtils.LOG_ERROR)
        )
    }

    override fun onStop() {
        super.onStop()
        // Ends the intent stream handed to processIntents; onStart builds a new one.
        subject.onComplete()
    }

    /**
     * A loaded promoted plan opens its own screen; otherwise the subscriptions screen opens. The
     * cast throws if containerActivity is not an Activity.
     */
    private fun openPromotedPlan() {
        if (promotedPlanRepository.promotedPlan.value != null) {
            val intent = Intent(activity, AndroidPromotedPlanScreen::class.java)
            navigationManager.startActivity(activity, intent)
        } else {
            subscriptionHelper.openSubscriptions(Optional.of(containerActivity as Activity))
        }
    }

    private fun showPasswordDialog(onCancel: (() -> Unit)? = null) {
        val builder = AlertDialog.Builder(activity, R.style.DialogTheme)
        builder.setTitle(getString(R.string.link_permissions_set_password))
        // Not cancelable, so only the two buttons close it and each path below runs.
        builder.setCancelable(false)

        val customLayout = layoutInflater.inflate(R.layout.dialog_request_password, null)
        builder.setView(customLayout)
        builder.setPositiveButton(R.string.save) { _, _ ->
            val linkPassword =
                customLayout.findViewById<EditText>(R.id.linkpassword)!!.text.toString()

            if (linkPassword.isNotEmpty()) {
                setPassword(linkPassword)
            } else {
                Toast.makeText(
                    activity,
                    R.string.link_permissions_setpassword_empty,
                    Toast.LENGTH_LONG
                ).show()
                // An empty entry is handled like cancel: the caller's undo runs and RemoveLink is
                // sent, after the toast.
                onCancel?.invoke()
                subject.onNext(FolderLinksViewModel.ViewIntent.RemoveLink(folderId))
            }
        }

        builder.setNegativeButton(R.string.cancel) { _, _ ->
            onCancel?.invoke()
            subject.onNext(FolderLinksViewModel.ViewIntent.RemoveLink(folderId))
        }

        val passwordDialog = builder.create()
        passwordDialog.show()
        // The window exists only after show, so the dialog is widened to full width here.
        passwordDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    private fun setPassword(password: String) {
        // An empty string clears the password; the view model's SavePassword effect reports which
        // case happened.
        mPassword = password
        subject.onNext(FolderLinksViewModel.ViewIntent.SetPassword(folderId, mPassword))
    }

    private fun setMsOfficeEnabled(enabled: Boolean) {
        mMsOfficeEnabled = enabled
        subject.onNext(FolderLinksViewModel.ViewIntent.SetOfficeCollaboration(folderId, mMsOfficeEnabled))
    }

    /**
     * An absent feature, or one with any status other than ACTIVE, counts as inactive.
     */
    private fun isFeatureActive(feature: UserFeature): Boolean {
        val opt = userFeatureRepository.getFeature(feature)
        return opt.isPresent() && opt.get().status == Feature.Status.ACTIVE
    }

    /**
     * The caller must pass the listener the switch had, or the switch ends up with a different
     * one. Programmatic changes made this way never reach any listener.
     */
    private fun setCheckedSilently(compoundButton: CompoundButton, checked: Boolean, onCheckedChangeListener: CompoundButton.OnCheckedChangeListener) {
        compoundButton.setOnCheckedChangeListener(null) // Temporarily remove the listener
        compoundButton.isChecked = checked // Programmatically change the checked state
        compoundButton.setOnCheckedChangeListener(onCheckedChangeListener) // Reattach the listener
    }

    private fun showExpirationPicker(onCancel: (() -> Unit)? = null) {
        val calendar = Calendar.getInstance()
        // With nothing stored, the picker opens one day ahead; a stored absolute time opens on
        // that date.
        calendar.timeInMillis = if (mExpirationTime > 0) mExpirationTime else System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val dialog = DatePickerDialog(requireContext(), R.style.DialogTheme, { _, y, m, d ->
            val cal = Calendar.getInstance()
            cal.set(Calendar.DAY_OF_MONTH, d)
            cal.set(Calendar.MONTH, m)
            cal.set(Calendar.YEAR, y)
            val expirationDate = cal.time
            setExpirationTime(expirationDate.time - System.currentTimeMillis())
        }, year, month, day)

        // Replaces the default negative button so cancelling also runs onCancel, when given, and
        // sends RemoveLink. Closing the picker with Back or a tap outside cancels it the same way.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)) { _, which ->
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                onCancel?.invoke()
                subject.onNext(FolderLinksViewModel.ViewIntent.RemoveLink(folderId))
            }
        }
        // Back and taps outside the dialog arrive here, so they also run onCancel and send
        // RemoveLink.
        dialog.setOnCancelListener {
            onCancel?.invoke()
            subject.onNext(FolderLinksViewModel.ViewIntent.RemoveLink(folderId))
        }

        val datePicker = dialog.datePicker
        // Dates closer than about one day from now cannot be picked.
        datePicker.minDate = Calendar.getInstance().timeInMillis + DateUtils.DAY_IN_MILLIS
        dialog.show()
    }

    /**
     * millis is an offset from now and is cut to whole minutes by integer division. For example, 2
     * days (172,800,000 ms) is sent as 2880, and anything under 60,000 ms is sent as 0. Zero is
     * also the value the switch uses to clear the expiration. The picker is seeded with the
     * absolute time, as renderViewState keeps it.
     */
    private fun setExpirationTime(millis: Long) {
        // Positive offsets become absolute times for the next picker; zero and negative values are
        // stored as they are.
        mExpirationTime = if (millis > 0) System.currentTimeMillis() + millis else millis
        subject.onNext(
            FolderLinksViewModel.ViewIntent.SetExpiration(
                folderId,
                millis / 1000 / 60
            )
        )
    }

    @SuppressLint("SimpleDateFormat")
    fun renderViewState(viewState: FolderLinksViewModel.ViewState) {
        // Reset in finally, so an exception from requireView or a lookup cannot leave the
        // listeners muted.
        applyingViewState = true
        try {
            val mRootView = requireView()
            //show the loading spinner when updating one of the settings
            val viewProgress = mRootView.findViewById<ProgressBar>(com.gallavio.androidsync.R.id.folder_links_progress)!!
            viewProgress.visibility = if (viewState.isLoading) View.VISIBLE else View.GONE

            //keep updated the form view with current values
            viewState.sharedFolderLinks.forEach { link ->

                if (link.folderid.toString() == folderId) {
                    // expires is in minutes from now; for example 1440 becomes now plus 86,400,000
                    // ms, stored as the picker's seed and shown as a date.
                    if (link.expires > 0){
                        //expiration days not null
                        var expiration = Date((System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(link.expires)))
                        mExpirationTime = expiration.time

                        val today = Calendar.getInstance()
                        val expirationCalendar = Calendar.getInstance()
                        expirationCalendar.time = expiration

                        // Only the day of the year is compared to choose the today label; any
                        // other result is shown as a formatted date.
                        if (today.get(Calendar.DAY_OF_YEAR) == expirationCalendar.get(Calendar.DAY_OF_YEAR)) {
                            expirationSubtitle.text = getString(R.string.link_permissions_expiration_today)
                        } else {
                            val expiration_formatter = SimpleDateFormat("dd MMMM yyyy")
                            expirationSubtitle.text = expiration_formatter.format(expiration)
                        }

                        // Setting isChecked calls the listener only when the value changes, and
                        // that listener returns early while applyingViewState is true.
                        expirationSwitch.isChecked = true
                    } else {
                        //expiration days null
                        expirationSubtitle.text = getString(R.string.link_permissions_expiration_off)
                        expirationSwitch.isChecked = false
                    }

                    if (link.password) {
                        passwordSubtitle.text = getString(R.string.link_permissions_password_enabled)
                        passwordSwitch.isChecked = true
                    } else {
                        passwordSubtitle.text = getString(R.string.link_permissions_password_disabled)
                        passwordSwitch.isChecked = false
                    }

                    // Keeps the status of the allow edit switch
                    if (link.allowchanges) {
                        msOfficeCollaborationSubtitle.text = getString(R.string.link_permissions_msoffice_enabled)
                        msOfficeCollaborationSwitch.isChecked = true

                    } else {
                        msOfficeCollaborationSubtitle.text = getString(R.string.link_permissions_msoffice_disabled)
                        msOfficeCollaborationSwitch.isChecked = false
                    }
                }
            }
        } finally {
            applyingViewState = false
        }
    }

    fun onViewEvent(event: FolderLinksViewModel.ViewEffect) {
        when (event) {
            is FolderLinksViewModel.ViewEffect.ShareLink -> {
                // Sharing the link also finishes the hosting activity, so this screen closes after
                // a save.
                LinkSharer().share(activity, event.link)
                activity?.finish()
            }

            is FolderLinksViewModel.ViewEffect.SavePassword -> {
                if (event.password.isEmpty()) {
                    Toast.makeText(
                        activity,
                        R.string.link_permissions_removed_password,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        activity,
                        R.string.link_permissions_setpassword_completed,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            is FolderLinksViewModel.ViewEffect.SaveExpirationDays -> {
                // A zero value means the expiration was removed, matching the zero sent when the
                // switch is turned off.
                if (event.expirationDays == 0L) {
                    Toast.makeText(
                        activity,
                        R.string.link_permissions_expiration_removed,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        activity,
                        R.string.link_permissions_setexpiration_completed,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            is FolderLinksViewModel.ViewEffect.SaveMSOfficeCollaboration -> {
                // The toast reports the enabled or disabled state carried by the effect.
                if (event.enabled) {
                    Toast.makeText(
                        activity,
                        R.string.link_permissions_setmsoffice_enable_completed,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        activity,
                        R.string.link_permissions_setmsoffice_disable_completed,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            is FolderLinksViewModel.ViewEffect.DisplayLinkItems, is FolderLinksViewModel.ViewEffect.Error -> Unit
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object

}

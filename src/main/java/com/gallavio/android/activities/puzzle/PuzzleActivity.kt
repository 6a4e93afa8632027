/*
 * Runs the puzzle screen as an MVI loop. Back presses, menu taps and piece drags become
 * PuzzleIntent values pushed into one PublishSubject that PuzzleViewModel consumes. The view model
 * answers with view states and one-off effects, both observed on the main thread. applyPuzzleState
 * renders each state by building, refreshing or dropping the grid adapter, then updating the
 * spinner, the share button and the help item. processEvent turns each effect into a single UI
 * action, such as closing, sharing, warning or reporting an error.
 */
package com.gallavio.android.activities.puzzle

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.ActionMenuView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.puzzle.PuzzleIntent
import app.core.puzzle.PuzzleProvider
import app.puzzle.PuzzleViewModel
import app.puzzle.PuzzleViewModel.Effect
import app.puzzle.PuzzleViewState
import app.core.ui.UiProvider

import com.gallavio.analytics.provider.AnalyticsMonitorProvider
import com.gallavio.android.NonFatalError
import com.gallavio.android.TooltipHelper
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.MessageHelper
import com.gallavio.client.controller.NotificationAnalytics
import com.gallavio.client.ui.ScreenListener
import com.gallavio.android.activities.BaseActivity
import com.gallavio.util.Logger
import com.gallavio.util.mvi.ViewModelFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import nl.dionsegijn.konfetti.KonfettiView

import it.sephiroth.android.library.tooltip.Tooltip

import pk.com.onecloud.cloud.R

class PuzzleActivity : BaseActivity(), ScreenListener, PuzzleDragHandler.Listener {

    companion object {
        private const val TAG = "PuzzleActivity"
    }

    /**
     * Created in onCreate before the view model receives it, so every handler that calls onNext
     * relies on onCreate having run first.
     */
    private lateinit var intents: PublishSubject<PuzzleIntent>

    /**
     * Lazy, so resources are read only once the activity has a context. columnsCount is also the
     * grid's span count, so the view model and the layout manager get the same value.
     */
    private val rowsCount by lazy { resources.getInteger(R.integer.puzzle_rows_count) }
    private val columnsCount by lazy { resources.getInteger(R.integer.puzzle_columns_count) }

    /**
     * Null means no puzzle grid is attached; applyPuzzleState uses this to choose between creating
     * a new adapter and refreshing the existing one.
     */
    private var adapter: PuzzlePieceAdapter? = null

    private lateinit var viewModel: PuzzleViewModel

    /**
     * Mirrors the latest view state's help flag, because onPrepareOptionsMenu can only read it
     * later, after invalidateOptionsMenu.
     */
    private var helpEnabled: Boolean = false

    override val screenId: Controller.ScreenID
        get() = Controller.ScreenID.PUZZLE_SCREEN_ID

    override val activity: Activity
        get() = this

    /**
     * Does not finish directly; the view model replies with either a Close effect or a
     * ShowCloseWarning effect.
     */
    override fun onBackPressed() {
        intents.onNext(PuzzleIntent.Close)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationAnalytics.handleClickIntent(intent)
        setContentView(R.layout.act_puzzle)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // Items in the bottom toolbar go to the same handler as the action bar, so both menus
        // share one dispatch.
        findViewById<ActionMenuView>(R.id.bottomtoolbar)!!.apply {
            menuInflater.inflate(R.menu.menu_puzzle_bottom, this.menu)
            for (i in 0 until menu.size()) {
                menu.getItem(i).setOnMenuItemClickListener { handleMenuItemClick(it) }
            }
        }

        // The subject must exist before processIntents is called below, because the view model and
        // the Initialize callback both use it.
        intents = PublishSubject.create()
        // ViewModelProviders keeps the instance for this activity, so the factory lambda runs only
        // when no PuzzleViewModel is held yet.
        viewModel = ViewModelProviders.of(this, ViewModelFactory.create {
            PuzzleViewModel(
                PuzzleProvider(),
                rowsCount,
                columnsCount,
                4.0 / 3,
                AnalyticsMonitorProvider.monitor())
        }).get(PuzzleViewModel::class.java)

        // distinctUntilChanged skips re-rendering a state equal to the previous one; rendering
        // failures go to RenderStateErrorHandler.
        disposables.add(
            viewModel
                .viewState()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::applyPuzzleState, RenderStateErrorHandler)
        )

        disposables.add(
            viewModel
                .viewEffects()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::processEvent, RenderEventErrorHandler)
        )

        // The callback passed here emits Initialize into the same subject the view model reads
        // from.
        viewModel.processIntents(intents) { intents.onNext(PuzzleIntent.Initialize) }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_puzzle_top, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Unhandled items fall through to the default handling.
        return if (handleMenuItemClick(item)) true else super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        // The enabled state is refreshed whenever applyPuzzleState calls invalidateOptionsMenu.
        menu?.findItem(R.id.menuid_puzzle_help)?.isEnabled = helpEnabled
        return true
    }

    /**
     * Called by the drag handler; the positions are forwarded unchanged, and the grid re-renders
     * only when a new state arrives.
     */
    override fun onPieceMoved(fromPosition: Int, toPosition: Int) {
        intents.onNext(PuzzleIntent.Swap(fromPosition, toPosition))
    }

    private fun handleMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow behaves like back, so it also goes through the Close intent rather than
            // finishing.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            R.id.menuid_puzzle_one_more -> {
                intents.onNext(PuzzleIntent.OneMore)
                true
            }

            R.id.menuid_puzzle_help -> {
                intents.onNext(PuzzleIntent.Help)
                true
            }

            R.id.menuid_puzzle_share -> {
                intents.onNext(PuzzleIntent.Share)
                true
            }

            else -> false
        }
    }

    /**
     * Each effect maps to exactly one UI action. GenericError shows a message and also logs and
     * reports the throwable.
     */
    private fun processEvent(event: Effect) {
        when (event) {
            is Effect.NoEffect -> showGridTooltip()
            is Effect.ShowCloseWarning -> showCloseWarning()
            is Effect.Close -> finish()
            is Effect.SendShareIntent -> startActivity(event.intent)
            is Effect.GenericError -> {
                showErrorMessage()
                Logger.error(TAG, { "Puzzle event failed" }, event.throwable)
                NonFatalError.create("PuzzleActivity").report(event.throwable)
            }
        }
    }

    /**
     * Example: the first state with a puzzle creates the adapter and a grid with columnsCount
     * spans. Later states swap the puzzle into that adapter and rebind every piece. A state
     * without a puzzle detaches the adapter and layout manager, so the next puzzle starts fresh.
     */
    private fun applyPuzzleState(viewState: PuzzleViewState) {
        viewState.puzzle?.let {
            if (adapter == null) {
                adapter = PuzzlePieceAdapter(
                    it,
                    findViewById<RelativeLayout>(R.id.puzzle_container)!!,
                    this,
                    this
                )
                findViewById<RecyclerView>(R.id.puzzle_gridview)!!.layoutManager =
                    GridLayoutManager(this, columnsCount)
                findViewById<RecyclerView>(R.id.puzzle_gridview)!!.adapter = adapter
            } else {
                adapter?.puzzle = it
                // A full rebind is what lets the adapter play any pending help or solved border
                // animations on pieces.
                adapter?.notifyDataSetChanged()
            }
            // Plays on every rendered state whose puzzle is solved, and shows the one-more tooltip
            // when the celebration completes.
            if (it.isSolved) {
                playCelebration {
                    showOneMoreTooltip()
                }
            }
        } ?: run {
            adapter = null
            findViewById<RecyclerView>(R.id.puzzle_gridview)!!.layoutManager = null
            findViewById<RecyclerView>(R.id.puzzle_gridview)!!.adapter = null
        }

        // The spinner and the container always have opposite visibility. INVISIBLE keeps their
        // layout space.
        findViewById<ProgressBar>(R.id.puzzle_spinner)!!.visibility =
            if (viewState.hasNoPuzzle()) View.VISIBLE else View.INVISIBLE
        findViewById<RelativeLayout>(R.id.puzzle_container)!!.visibility =
            if (!viewState.hasNoPuzzle()) View.VISIBLE else View.INVISIBLE

        // Sharing is enabled only for a solved puzzle; with no puzzle the elvis yields false.
        findViewById<ActionMenuView>(R.id.bottomtoolbar)!!
            .findViewById<View>(R.id.menuid_puzzle_share)!!.isEnabled =
            viewState.puzzle?.isSolved ?: false

        helpEnabled = viewState.helpEnabled
        // Triggers onPrepareOptionsMenu, which applies helpEnabled to the help item.
        invalidateOptionsMenu()
    }

    /**
     * The tooltip closes on any touch and consumes that touch.
     */
    private fun showGridTooltip() {
        TooltipHelper.showTooltip(
            this,
            findViewById<RecyclerView>(R.id.puzzle_gridview)!!,
            getString(R.string.puzzle_tooltip_new_puzzle),
            Tooltip.Gravity.BOTTOM,
            Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME
        )
    }

    private fun showOneMoreTooltip() {
        TooltipHelper.showTooltip(
            this,
            findViewById<ActionMenuView>(R.id.bottomtoolbar)!!
                .findViewById<View>(R.id.menuid_puzzle_one_more)!!,
            getString(R.string.puzzle_tooltip_one_more),
            Tooltip.Gravity.TOP,
            Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME
        )
    }

    /**
     * Only the close option sends ForceClose; keeping the puzzle leaves the state untouched.
     */
    private fun showCloseWarning() {
        UiProvider.getDisplayManager().askYesNoQuestion(
            this,
            null,
            getString(R.string.puzzle_close_warning_message),
            getString(R.string.puzzle_close_warning_option_keep_playing),
            // keeping the puzzle open needs no action
            Runnable { },
            getString(R.string.puzzle_close_warning_option_close),
            Runnable { intents.onNext(PuzzleIntent.ForceClose) })
    }

    private fun showErrorMessage() {
        MessageHelper.showMessage("common_something_went_wrong_please_try_again")
    }

    /**
     * The celebration runs on the whole puzzle container, not the grid alone.
     */
    private fun playCelebration(onCompleted: () -> Unit) {
        PuzzleAnimations.playCelebration(
            findViewById<View>(R.id.puzzle_container)!!,
            celebratingView = findViewById<KonfettiView>(R.id.puzzle_celebrating)!!,
            onCompleted
        )
    }
}
